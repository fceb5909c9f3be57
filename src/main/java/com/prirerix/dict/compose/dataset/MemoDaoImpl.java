/*
 * Implements MemoDao against Room for the memo table, mirroring the compose DAO without a valid
 * column. The constructor builds insert, delete and update adapters once; each write method runs
 * its adapter inside a transaction that commits only when no exception escapes. findById binds the
 * id into a pooled RoomSQLiteQuery, maps the single matching row by column name and releases
 * cursor and query in a finally block.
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

public final class MemoDaoImpl implements MemoDao {
    /**
     * Shared by all adapters and queries.
     */
    private final RoomDatabase database;

    /**
     * INSERT OR ABORT: an id already in the table makes the insert fail with a constraint error
     * instead of replacing the row.
     */
    private final EntityInsertionAdapter<MemoEntity> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<MemoEntity> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<MemoEntity> updateAdapter;

    public MemoDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<MemoEntity>(database) {
            @Override
            public String createQuery() {
                // Nine columns, bound in this order: id 1, name 2, text 3, created 4, modified 5,
                // ext_long 6, ext_long2 7, ext_str 8, ext_str2 9.
                return "INSERT OR ABORT INTO `memo` (`id`,`name`,`text`,`created`,`modified`,`ext_long`,`ext_long2`,`ext_str`,`ext_str2`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final MemoEntity value) {
                stmt.bindLong(1, value.getId());
                // Null strings are bound as SQL NULL so they come back as null from findById.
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
                stmt.bindLong(4, value.getCreated());
                stmt.bindLong(5, value.getModified());
                stmt.bindLong(6, value.getExtLong());
                stmt.bindLong(7, value.getExtLong2());
                if (value.getExtStr() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getExtStr());
                }
                if (value.getExtStr2() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getExtStr2());
                }
            }
        };
        // Deletes by id alone; other fields are ignored and an id with no row deletes nothing.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MemoEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `memo` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final MemoEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<MemoEntity>(database) {
            @Override
            public String createQuery() {
                // Sets all nine columns for the row whose id matches the tenth parameter.
                return "UPDATE OR ABORT `memo` SET `id` = ?,`name` = ?,`text` = ?,`created` = ?,`modified` = ?,`ext_long` = ?,`ext_long2` = ?,`ext_str` = ?,`ext_str2` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final MemoEntity value) {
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
                stmt.bindLong(4, value.getCreated());
                stmt.bindLong(5, value.getModified());
                stmt.bindLong(6, value.getExtLong());
                stmt.bindLong(7, value.getExtLong2());
                if (value.getExtStr() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getExtStr());
                }
                if (value.getExtStr2() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getExtStr2());
                }
                // Bound from the same getter as parameter 1, so an update keeps the row's id
                // unchanged.
                stmt.bindLong(10, value.getId());
            }
        };
    }

    @Override
    public MemoEntity findById(final int id) {
        final String _sql = "SELECT * FROM memo WHERE id = (?)";
        // One placeholder, bound at index 1 since SQL parameters count from 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Room's guard against running this blocking read inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        // The cursor is not copied into memory and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Lookups by name throw if a column is missing, and make the mapping independent of
            // SELECT * order.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
            final int _cursorIndexOfExtLong = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_long");
            final int _cursorIndexOfExtLong2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_long2");
            final int _cursorIndexOfExtStr = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_str");
            final int _cursorIndexOfExtStr2 = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_str2");
            final MemoEntity _result;
            // The id is the primary key, so at most one row matches; none yields null.
            if(_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                // The constructor sets both timestamps to now; the setters below replace them with
                // the stored values.
                _result = new MemoEntity(_tmpId,_tmpName,_tmpText);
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
            // Runs on success and on exceptions, closing the cursor and returning the query to
            // Room's pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void delete(final MemoEntity entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // A missing row is not an error; the delete simply affects nothing.
            deletionAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(final MemoEntity entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // If no row has this id, nothing is updated and no exception follows.
            updateAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(final MemoEntity entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // setTransactionSuccessful is skipped when insert throws, so endTransaction rolls back
            // instead of committing.
            insertionAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
