package com.prirerix.dict.compose.dataset;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The compositions and memos database; version 2 added the memo table.
 */
@Database(entities = {ComposeEntity.class, MemoEntity.class}, version = 2, exportSchema = false)
public abstract class ComposeDatabase extends RoomDatabase {
    // Any change to either entity needs a higher version. Room rejects a database whose schema no
    // longer matches its version.
    public abstract ComposeDao composeDao();

    public abstract MemoDao memoDao();
}
