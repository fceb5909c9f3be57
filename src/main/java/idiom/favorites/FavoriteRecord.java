package idiom.favorites;

import android.database.Cursor;

/**
 * Holds one favorites row; only the title and creation time are kept, the other columns are read
 * and dropped.
 */
public class FavoriteRecord {

    private long created;
    private String title;

    public FavoriteRecord(Cursor cursor) {
        readCursor(cursor);
    }

    private void readCursor(Cursor cursor) {
        // getColumnIndex returns -1 for a missing column, so every column name here must match the
        // table schema.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        long idiom_id = cursor.getLong(cursor.getColumnIndex("_idiom_id"));
        title = cursor.getString(cursor.getColumnIndex("_title"));
        String pinyin = cursor.getString(cursor.getColumnIndex("_pinyin"));
        created = cursor.getLong(cursor.getColumnIndex("_created"));
    }

    public long getCreated() {
        return created;
    }

    public String getTitle() {
        return title;
    }
}
