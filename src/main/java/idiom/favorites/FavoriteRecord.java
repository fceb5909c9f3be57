package idiom.favorites;

import android.database.Cursor;

/**
 * Holds one favorites row; only the title and creation time are read.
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
        title = cursor.getString(cursor.getColumnIndex("_title"));
        created = cursor.getLong(cursor.getColumnIndex("_created"));
    }

    public long getCreated() {
        return created;
    }

    public String getTitle() {
        return title;
    }
}
