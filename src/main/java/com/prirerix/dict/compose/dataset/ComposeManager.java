/*
 * Lazily created singleton that owns one Room ComposeDatabase and wraps the compose DAO with save,
 * fetch, delete, list and count operations. The database is built on first use at the path
 * AppContext gives, allows queries on the main thread, and upgrades from version 1 to 2 by adding
 * the memo table, which MemoRepository reaches through getDatabase. Saves are create-or-update: a
 * lookup by id decides between insert and update.
 */
package com.prirerix.dict.compose.dataset;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.calvera.cidian.App;
import com.prirerix.pudding.model.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ComposeManager {
    private static ComposeManager instance;
    ComposeDatabase database;

    private ComposeManager(){

    }

    public static final ComposeManager getInstance(){
        if(instance == null){
            instance = new ComposeManager();
        }

        return instance;
    }

    /**
     * Creates memo with the same columns as MemoEntity; Room checks the migrated schema against
     * the entity on open, so the two must stay in step.
     */
    Migration migration = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
          database.execSQL("CREATE TABLE memo (id INTEGER NOT NULL, name TEXT, text TEXT, created INTEGER NOT NULL, modified INTEGER NOT NULL, ext_long INTEGER NOT NULL, ext_long2 INTEGER NOT NULL, ext_str TEXT, ext_str2 TEXT, PRIMARY KEY(id))");
        }
    };

    ComposeDatabase createDatabase(){
        return Room.databaseBuilder(App.getInstance(), ComposeDatabase.class, AppContext.getDatabaseFile().getAbsolutePath())
                .allowMainThreadQueries()
                .addMigrations(migration)
                .build();
    }

    public ComposeEntity getEntry(int id){
        return getDao().findById(id);
    }

    public ComposeEntity saveEntry(int id, String name, String text){
        ComposeDao dao = getDao();

        // 遵循 Create/Update 模式
        ComposeEntity entry = getEntry(id);
        // An existing row keeps its stored created time; a new one gets the current time from the
        // constructor.
        boolean updated = (entry != null);
        if(entry == null){
            entry = new ComposeEntity(id, name, text);
        }

        entry.setName(name);
        entry.setText(text);
        // Example: name "cat" with text "a cat sat" gives indexOf 2, so valid is true; an empty
        // name always gives indexOf 0 and true.
        entry.setValid(text.indexOf(name) >= 0);
        entry.setModified(System.currentTimeMillis());

        if(updated){
            dao.update(entry);
        }
        else{
            dao.insert(entry);
        }

        return entry;
    }

    public void deleteEntry(ComposeEntity entry){
        if(entry == null){
            return;
        }

        getDao().delete(entry);
    }

    ComposeDao getDao(){
        return getDatabase().composeDao();
    }

    ComposeDatabase getDatabase() {
        if(database == null){
            database = createDatabase();
        }

        return database;
    }

    public List<ComposeSummary> listSummaries(){
        List<ComposeSummary> entries = getDao().listSummaries();

        // Keeps callers from ever receiving null.
        if(entries == null){
            return new ArrayList<>();
        }

        return entries;
    }

    public int countEntries(){
        Cursor c = getDao().queryIds();

        int count = 0;
        if(c != null){
            // Only the row count is used; the cursor is closed right after.
            count = c.getCount();
            c.close();
        }

        return count;
    }
}
