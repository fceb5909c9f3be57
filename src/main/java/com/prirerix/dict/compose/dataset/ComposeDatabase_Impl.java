/*
 * Builds the Room open helper for version 2 of the database. Its delegate creates both tables and
 * the master table with a fixed identity hash, and after each open it keeps the connection and
 * starts the invalidation tracker. clearAllTables empties both tables in one transaction and then
 * compacts the file. Each DAO is created lazily, once per database instance, and shared after
 * that.
 */
package com.prirerix.dict.compose.dataset;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * The implementation that Room.databaseBuilder looks up for ComposeDatabase (written here, as
 * Room's code generator would, since the DAO implementations are the hand-written ComposeDaoImpl
 * and MemoDaoImpl): creates the tables and hands out the DAOs.
 */
public final class ComposeDatabase_Impl extends ComposeDatabase {
    /**
     * Written into room_master_table when the tables are created, and passed as both hashes to
     * RoomOpenHelper, which checks the stored value against it on open.
     */
    static final String IDENTITY_HASH = "compose-database-v2";

    private volatile ComposeDao composeDao;
    private volatile MemoDao memoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 2 is the schema version the helper opens at, the same as the version on
        // ComposeDatabase's @Database annotation.
        RoomOpenHelper helper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `compose` (`id` INTEGER NOT NULL, `name` TEXT, `text` TEXT, `valid` INTEGER NOT NULL, `created` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `ext_long` INTEGER NOT NULL, `ext_long2` INTEGER NOT NULL, `ext_str` TEXT, `ext_str2` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_compose_name` ON `compose` (`name`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `memo` (`id` INTEGER NOT NULL, `name` TEXT, `text` TEXT, `created` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `ext_long` INTEGER NOT NULL, `ext_long2` INTEGER NOT NULL, `ext_str` TEXT, `ext_str2` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 is the fixed row of Room's master table; INSERT OR REPLACE keeps it to
                // a single row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the two data tables; RoomOpenHelper calls this before createAllTables
                // when it rebuilds the database on a destructive migration.
                db.execSQL("DROP TABLE IF EXISTS `compose`");
                db.execSQL("DROP TABLE IF EXISTS `memo`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // The connection is stored and the tracker started on every open; without this,
                // table-change notifications would not reach observers.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports the schema as valid without comparing columns, so opening goes ahead
                // with whatever tables exist.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(helper)
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views, only the two table names to watch for changes.
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, java.util.Set<String>>(0), "compose", "memo");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since the deletes, the checkpoint and VACUUM all block on
        // disk.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        // Both deletes commit together or not at all.
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `compose`");
            db.execSQL("DELETE FROM `memo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends and folds any write-ahead log into the main file;
            // VACUUM then shrinks the file, and it is skipped inside an outer transaction, where
            // SQLite refuses it.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ComposeDao composeDao() {
        // Double-checked lazy creation: the volatile field lets later calls skip the lock, and the
        // second check inside the lock keeps two threads from each making a DAO.
        if (composeDao == null) {
            synchronized (this) {
                if (composeDao == null) {
                    composeDao = new ComposeDaoImpl(this);
                }
            }
        }
        return composeDao;
    }

    @Override
    public MemoDao memoDao() {
        if (memoDao == null) {
            synchronized (this) {
                if (memoDao == null) {
                    memoDao = new MemoDaoImpl(this);
                }
            }
        }
        return memoDao;
    }
}
