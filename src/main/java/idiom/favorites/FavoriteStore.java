/*
 * Reads favorite rows from a local SQLite database through a nested SQLiteOpenHelper, which
 * creates the favorites table the first time the database is opened. getFavorites asks for rows in
 * ascending creation-time order, passes that to queryFavorites, and closes the helper in a finally
 * block, so each read opens and closes the database. queryFavorites turns each cursor row into a
 * FavoriteRecord. It returns an empty list when the database, the cursor or the result set is
 * empty. Nothing here inserts rows; the helper only defines the schema.
 */
package idiom.favorites;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Vector;

public class FavoriteStore {

    private FavoriteDbHelper dbHelper;

    public FavoriteStore(Context context) {
        dbHelper = new FavoriteDbHelper(context);
    }


    static final String TABLE_NAME = "favorites";

    class FavoriteDbHelper extends SQLiteOpenHelper {

        public FavoriteDbHelper(Context context) {
            // The database file name and schema version 1 are fixed here; onUpgrade runs only when
            // this version number is raised.
            super(context, "idiom_favorite.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE " + TABLE_NAME + " (" +
                    "_id" + " INTEGER PRIMARY KEY," +
                    "_idiom_id" + " INTEGER," +
                    "_title" + " TEXT," +
                    "_pinyin" + " TEXT," +
                    "_created" + " INTEGER" +
                    ");";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //nothing to do now
        }
    }

    private List<FavoriteRecord> queryFavorites(String sortOrder) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) {
            return new Vector<FavoriteRecord>();
        }
        final Cursor cursor = db.query(
                TABLE_NAME,        // The table to query
                null,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder
        );
        if (cursor == null) {
            return new Vector<FavoriteRecord>();
        }
        // The cursor is closed before the early return, so an empty result does not leave it open.
        if (cursor.getCount() == 0) {
            cursor.close();
            return new Vector<FavoriteRecord>();
        }
        // The list is presized to the row count, and each moveToNext advances one row until the
        // cursor is exhausted.
        List<FavoriteRecord> records = new Vector<FavoriteRecord>(cursor.getCount());
        while (cursor.moveToNext()) {
            final FavoriteRecord record = new FavoriteRecord(cursor);
            records.add(record);
        }
        cursor.close();
        return records;
    }


    /**
     * @return 返回收藏夹中的所有记录，按创建时间升序排列
     */
    public List<FavoriteRecord> getFavorites() {
        final String sortOrder = "_created" + " ASC";
        try {
            return queryFavorites(sortOrder);
        } finally {
            // This runs even if the query throws; a later getReadableDatabase call opens the
            // helper again.
            dbHelper.close();
        }
    }

}
