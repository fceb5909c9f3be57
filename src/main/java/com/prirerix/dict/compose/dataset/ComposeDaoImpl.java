/*
 * Implements ComposeDao against Room for the compose table. The constructor builds three statement
 * adapters once over the shared database, and the insert, update and delete methods each run one
 * of them inside its own transaction. Reads acquire a pooled RoomSQLiteQuery, bind arguments, map
 * cursor columns by name into ComposeEntity or ComposeSummary objects, and close the cursor and
 * release the query in a finally block. queryIds is the exception: it hands back the raw cursor,
 * which the caller must close.
 */
package com.prirerix.dict.compose.dataset;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ComposeDaoImpl implements ComposeDao {
    /**
     * Shared by all three adapters and every query; the adapters compile their SQL against it.
     */
    private final RoomDatabase database;

    /**
     * Uses INSERT OR ABORT, so inserting an id that already exists fails with a constraint error
     * instead of replacing the row.
     */
    private final EntityInsertionAdapter<ComposeEntity> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<ComposeEntity> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<ComposeEntity> updateAdapter;

    public ComposeDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ComposeEntity>(database) {
            @Override
            public String createQuery() {
                // Column order here fixes the bind indices used below: id is 1, name 2, text 3,
                // valid 4, created 5, modified 6, ext_long 7, ext_long2 8, ext_str 9, ext_str2 10.
                return "INSERT OR ABORT INTO `compose` (`id`,`name`,`text`,`valid`,`created`,`modified`,`ext_long`,`ext_long2`,`ext_str`,`ext_str2`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final ComposeEntity value) {
                stmt.bindLong(1, value.getId());
                // Null strings are bound explicitly as SQL NULL, so nullable fields come back as
                // null through findById.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getText() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getText());
                }
                final int _tmp;
                // SQLite has no boolean type, so valid is stored as 1 for true and 0 for false;
                // findById turns any nonzero value back into true.
                _tmp = value.isValid() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                stmt.bindLong(5, value.getCreated());
                stmt.bindLong(6, value.getModified());
                stmt.bindLong(7, value.getExtLong());
                stmt.bindLong(8, value.getExtLong2());
                if (value.getExtStr() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getExtStr());
                }
                if (value.getExtStr2() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getExtStr2());
                }
            }
        };
        // Deletes by primary key only, so every field except id is ignored and an id with no row
        // deletes nothing.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ComposeEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `compose` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final ComposeEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ComposeEntity>(database) {
            @Override
            public String createQuery() {
                // Rewrites every column, including id, for the row whose current id matches; OR
                // ABORT backs out the statement on a constraint conflict.
                return "UPDATE OR ABORT `compose` SET `id` = ?,`name` = ?,`text` = ?,`valid` = ?,`created` = ?,`modified` = ?,`ext_long` = ?,`ext_long2` = ?,`ext_str` = ?,`ext_str2` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final ComposeEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getText() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getText());
                }
                final int _tmp;
                _tmp = value.isValid() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                stmt.bindLong(5, value.getCreated());
                stmt.bindLong(6, value.getModified());
                stmt.bindLong(7, value.getExtLong());
                stmt.bindLong(8, value.getExtLong2());
                if (value.getExtStr() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getExtStr());
                }
                if (value.getExtStr2() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getExtStr2());
                }
                // Parameter 11 is the WHERE id; since it comes from the same getter as parameter
                // 1, this update can never change a row's id.
                stmt.bindLong(11, value.getId());
            }
        };
    }

    /**
     * Returns the open cursor without reading it; the caller owns it and must close it, as
     * countEntries does.
     */
    @Override
    public Cursor queryIds() {
        final String _sql = "SELECT id FROM compose";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return database.query(_statement);
    }

    @Override
    public ComposeEntity findById(int id) {
        final String _sql = "SELECT * FROM compose WHERE id = (?)";
        // The 1 is the number of placeholders; the id is bound at index 1, as SQL parameter
        // indices start at 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Room's guard against running this blocking read inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once before reading, so the mapping does not
            // depend on SELECT * column order; a missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfValid = CursorUtil.getColumnIndexOrThrow(_cursor, "valid");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            final int _cursorIndexOfExtLong = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_long");
            final int _cursorIndexOfExtLong2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_long2");
            final int _cursorIndexOfExtStr = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_str");
            final int _cursorIndexOfExtStr2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_str2");
            final ComposeEntity _result;
            // Since id is the primary key, at most one row matches; no row yields null rather than
            // an exception.
            if(_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                // The constructor stamps created and modified with the current time, but the
                // setters below overwrite both with the stored values.
                _result = new ComposeEntity(_tmpId,_tmpName,_tmpText);
                final boolean _tmpValid;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfValid);
                _tmpValid = _tmp != 0;
                _result.setValid(_tmpValid);
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                _result.setCreated(_tmpCreated);
                final long _tmpModified;
                _tmpModified = _cursor.getLong(_cursorIndexOfModified);
                _result.setModified(_tmpModified);
                final long _tmpExtLong;
                _tmpExtLong = _cursor.getLong(_cursorIndexOfExtLong);
                _result.setExtLong(_tmpExtLong);
                final long _tmpExtLong2;
                _tmpExtLong2 = _cursor.getLong(_cursorIndexOfExtLong2);
                _result.setExtLong2(_tmpExtLong2);
                final String _tmpExtStr;
                _tmpExtStr = _cursor.getString(_cursorIndexOfExtStr);
                _result.setExtStr(_tmpExtStr);
                final String _tmpExtStr2;
                _tmpExtStr2 = _cursor.getString(_cursorIndexOfExtStr2);
                _result.setExtStr2(_tmpExtStr2);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on every path, including a thrown mapping error, so the cursor is closed and
            // the query returned to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(final ComposeEntity entity) {
        database.assertNotSuspendingTransaction();
        // setTransactionSuccessful is reached only if the insert did not throw; endTransaction
        // then commits, otherwise it rolls back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<ComposeSummary> listSummaries() {
        // Newest first: rows with modified 100, 300 and 200 come back as 300, 200, 100.
        final String _sql = "SELECT id, created, modified FROM compose ORDER BY modified DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            // Presized with the row count; an empty table yields an empty list, never null.
            final List<ComposeSummary> _result = new ArrayList<ComposeSummary>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once.
            while(_cursor.moveToNext()) {
                final ComposeSummary _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item = new ComposeSummary(_tmpId);
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                _item.setCreated(_tmpCreated);
                final long _tmpModified;
                _tmpModified = _cursor.getLong(_cursorIndexOfModified);
                _item.setModified(_tmpModified);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void update(final ComposeEntity entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Matches on id; when no row has that id the update affects nothing and raises no
            // error.
            updateAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(final ComposeEntity entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Same transaction pattern as update; only the entity's id is used to find the row.
            deletionAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
