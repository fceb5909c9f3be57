/*
 * Exercises the composition and memo stores against a database that Robolectric keeps for each
 * test. The first test drives save, update, count, list and delete for compositions, then saves,
 * replaces and deletes a memo. The second test writes a schema-version-1 database file by hand
 * before any store exists. It then checks that the stores still read its row and can write memos.
 * Before each test both singletons are cleared by reflection, so no instance cached by an earlier
 * test is reused.
 */
package com.prirerix.dict.compose.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.prirerix.pudding.model.AppContext;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Singletons;

/**
 * Compositions and memos in the Room database, through the hand-written DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeStoreTest {

    @Before
    public void freshDatabase() {
        // Clearing the cached instance field makes the next getInstance build a new object;
        // otherwise the migration test could get a manager left over from the other test.
        Singletons.clear(ComposeManager.class, "instance");
        Singletons.clear(MemoRepository.class, "instance");
    }

    @Test
    public void compositionsAreSavedUpdatedListedAndDeleted() throws Exception {
        ComposeManager manager = ComposeManager.getInstance();
        assertNull(manager.getEntry(2));
        assertEquals(0, manager.countEntries());

        manager.saveEntry(2, "画蛇添足", "他的发言纯属画蛇添足。");
        // The short sleeps give each save a later timestamp than the one before, so the second
        // save of id 2 is the most recent write; the summary order asserted below relies on this
        // spacing.
        Thread.sleep(5);
        manager.saveEntry(5, "对牛弹琴", "别再说了。");
        Thread.sleep(5);
        // Saving an existing id again replaces its text rather than adding a row, so the count
        // stays at 2, and the returned entity's created time matches the stored one.
        ComposeEntity updated = manager.saveEntry(2, "画蛇添足", "改过的句子。");
        assertEquals(2, manager.countEntries());

        ComposeEntity stored = manager.getEntry(2);
        assertEquals("改过的句子。", stored.getText());
        // A saved entry comes back with its valid flag cleared.
        assertFalse(stored.isValid());
        assertTrue(manager.getEntry(5).getCreated() > 0);
        assertEquals(updated.getCreated(), stored.getCreated());

        List<ComposeSummary> summaries = manager.listSummaries();
        assertEquals(2, summaries.size());
        // Id 2 was written last, after id 5, and is expected first in the summaries.
        assertEquals(2, summaries.get(0).getId());

        manager.deleteEntry(stored);
        assertNull(manager.getEntry(2));
        assertEquals(1, manager.countEntries());

        MemoRepository memos = MemoRepository.getInstance();
        memos.saveMemo(5, "对牛弹琴", "第一条");
        // A second memo for the same id replaces the first instead of adding another, so getMemo
        // returns the later text.
        memos.saveMemo(5, "对牛弹琴", "第二条");
        assertEquals("第二条", memos.getMemo(5).getText());
        memos.deleteMemo(memos.getMemo(5));
        assertNull(memos.getMemo(5));
    }

    @Test
    public void aVersionOneDatabaseGainsTheMemoTableAndKeepsItsCompositions() {
        // Builds the old file at the app's database path before any store is created, holding only
        // the compose table and one row; the store that opens it later has to add a memo table and
        // keep row 7.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(AppContext.getDatabaseFile(), null);
        old.execSQL("CREATE TABLE compose (id INTEGER NOT NULL, name TEXT, text TEXT, valid INTEGER NOT NULL,"
                + " created INTEGER NOT NULL, modified INTEGER NOT NULL, ext_long INTEGER NOT NULL,"
                + " ext_long2 INTEGER NOT NULL, ext_str TEXT, ext_str2 TEXT, PRIMARY KEY(id))");
        old.execSQL("INSERT INTO compose VALUES (7, '狐假虎威', '旧句子', 0, 1, 1, 0, 0, NULL, NULL)");
        // The SQLite user version is what marks the file as schema 1, so the store treats it as an
        // older database when it opens it.
        old.setVersion(1);
        old.close();

        assertEquals("旧句子", ComposeManager.getInstance().getEntry(7).getText());
        // This memo write can only succeed if the upgrade created the memo table.
        MemoRepository.getInstance().saveMemo(7, "狐假虎威", "备忘");
        assertEquals("备忘", MemoRepository.getInstance().getMemo(7).getText());
    }
}
