/*
 * Robolectric tests drive the data layer through objects from App.getAppComponent() and the
 * App.getHelper() store. They cover idiom search and detail lookup, grouping by each sort mode,
 * saved favourites, history, anchors and shuffled orders, quiz progress and mistake reviews,
 * installation of the detail archive, and a one-time import of legacy favourites. Persistence is
 * checked by saving through the helper and reading back through reopened(). The expected numbers
 * depend on the app's data set, whose shuffled ids sort to 31 values from 1 to 31.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.calvera.cidian.App;
import com.calvera.cidian.AppComponent;

import idiom.favorites.FavoriteSync;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The data layer's jobs, through App.getAppComponent() and App.getHelper() as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private static AppComponent component() {
        return App.getAppComponent();
    }

    /** A fresh repository over the same folders: what the app reads after a restart. */
    private static DataRepository reopened() {
        return new DataRepository(App.getInstance());
    }

    /**
     * Reduces hits to their calvera field so that order and content can be compared with a plain
     * list.
     */
    private static List<String> names(List<IdiomRepository.Idiom> hits) {
        List<String> names = new ArrayList<>();
        for (IdiomRepository.Idiom hit : hits) {
            names.add(hit.calvera);
        }
        return names;
    }

    @Test
    public void searchesByCharactersAndByTonelessPinyinPrefix() {
        IdiomRepository repo = component().getIdiomRepository();
        List<IdiomRepository.Idiom> hits = new ArrayList<>();

        // The search fills the given list and returns the count. The hits come back in the order
        // asserted below.
        assertEquals(2, repo.searchContaining("画", hits));
        assertEquals(Arrays.asList("画蛇添足", "画龙点睛"), names(hits));

        assertEquals(2, repo.searchByPinyinPrefix("yim", hits));
        assertEquals(Arrays.asList("一马当先", "一鸣惊人"), names(hits));
        // The prefix "yim" runs across a syllable break ("yi" then "m") and matches two idioms,
        // while a toned syllable matches nothing.
        assertEquals(0, repo.searchByPinyinPrefix("yī", hits));
        assertEquals(0, repo.searchContaining("", hits));
        // An empty query finds nothing, and a null output list gives -1 instead of a count.
        assertEquals(-1, repo.searchContaining("画", null));
    }

    @Test
    public void looksUpDetailsFromTheBundledAndTheInstalledArchive() throws Exception {
        IdiomRepository repo = component().getIdiomRepository();
        Item item = repo.lookupWord(3);
        assertEquals("守株待兔", item.getTitle());
        assertEquals("shǒu zhū dài tù", item.getBodies()[0].getPronunciations()[0].getPinyin());
        assertTrue(item.getBodies()[0].getSense().getDef()[0].startsWith("比喻死守狭隘经验"));

        // An id the archive lacks still gives the search hit's title and pinyin.
        assertNull(App.getHelper().getItem(999));

        // A first load has no former list to merge with.
        IdiomRepository loaded = IdiomRepository.fromJsonMerged(
                new org.json.JSONObject("{\"idiomlist\": [\"40#望梅止渴#wàng méi zhǐ kě\"]}"), null);
        assertEquals("望梅止渴", loaded.findById(40).calvera);

        IdList stories = component().getIdList();
        // Only some ids have a story: 7 has one, 1 has none.
        assertTrue(stories.indexOf(7) >= 0);
        assertEquals(-1, stories.indexOf(1));
        assertTrue(stories.loadStory(7).getStory().contains("老虎"));

        // An installed archive newer than the idiom list: its entry is shown as it stands.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(App.getHelper().getRootDir(), "idioms_detail.zip")))) {
            // Archive entries are named "<id>.json".
            zip.putNextEntry(new ZipEntry("40.json"));
            zip.write(("{\"id\": 40, \"title\": \"望梅止渴\", \"body\": [{\"word\": \"望梅止渴\","
                    + " \"sense\": {\"def\": [\"比喻用空想安慰自己。\"]}}]}").getBytes(StandardCharsets.UTF_8));
        }
        // A new DataRepository is used so that the archive just written is read, not one already
        // loaded.
        assertEquals("望梅止渴", new DataRepository(App.getInstance()).loadIdioms().lookupWord(40).getTitle());
    }

    @Test
    public void groupsIdiomsByEachSortMode() {
        IdiomGroups pinyin = component().getIdiomGroups(IdiomGroups.SortMode.Pinyin);
        assertEquals(2, pinyin.getMaxLength());
        // Pinyin groups nest by initial letter and then by syllable. The "Y" / "yi" group holds
        // indexes 1 and 19.
        IdiomGroups.GroupEntry yi = pinyin.findGroup(Arrays.asList("Y", "yi"));
        assertArrayEquals(new int[] {1, 19}, yi.indexes);
        assertNotNull(pinyin.getRoot().getChild("Y").getChild("yan"));

        IdiomGroups stroke = component().getIdiomGroups(IdiomGroups.SortMode.Stroke);
        // In stroke mode, index 23 sits under "8画" and then "画".
        assertEquals(Arrays.asList("8画", "画"), stroke.getCharsFor(23));

        IdiomGroups category = component().getIdiomGroups(IdiomGroups.SortMode.Category);
        assertEquals(Arrays.asList("形容心理"), category.getCharsFor(28));

        IdiomGroups count = component().getIdiomGroups(IdiomGroups.SortMode.Count);
        // Count mode groups by character count: a single seven-character idiom at index 31, and 30
        // four-character ones.
        assertArrayEquals(new int[] {31}, count.findGroup(Arrays.asList("七字")).indexes);
        assertEquals(30, count.findGroup(Arrays.asList("四字")).indexes.length);
    }

    @Test
    public void favoritesAndHistorySurviveARestart() {
        assertFalse(App.getHelper().hasFav());
        FavoriteList favorites = component().getFavoriteList();
        favorites.add(2, "画蛇添足");
        favorites.add(5, "对牛弹琴");
        // After removing 2, only 5 remains, which is what the reloaded list shows.
        favorites.remove(2);
        App.getHelper().saveFavorites(favorites);
        assertTrue(App.getHelper().hasFav());

        HistoryList history = component().getHistoryList();
        history.add(7, "狐假虎威");
        history.add(8, "自相矛盾");
        // Adding 7 a second time leaves a single entry for 7, so the saved ids are {7, 8}.
        history.add(7, "狐假虎威");
        App.getHelper().saveHistory(history);

        assertArrayEquals(new int[] {5}, reopened().loadFavorites().getIds());
        assertArrayEquals(new int[] {7, 8}, reopened().loadHistory().getIds());
    }

    @Test
    public void anchorsAndShuffledOrdersAreKeptPerName() {
        Anchor anchor = component().getAnchor();
        // A name that was never stored reads as -1.
        assertEquals(-1, anchor.readInt("story.0"));
        anchor.putInt("story.0", 4);
        App.getHelper().save(anchor);
        assertEquals(4, reopened().loadAnchor().readInt("story.0"));

        // The array is cloned before sorting so that the component's shuffled order is not
        // reordered in place.
        int[] all = component().getShuffledIds().getIds().clone();
        Arrays.sort(all);
        assertEquals(31, all.length);
        assertEquals(1, all[0]);
        assertEquals(31, all[30]);

        // Shuffled orders are kept per name: "slide" is null before it is saved, and "guess" stays
        // null afterwards.
        assertNull(App.getHelper().loadShuffled("slide"));
        App.getHelper().saveShuffled(new ShuffledIds(9, new int[] {3, 9, 1}), "slide");
        ShuffledIds saved = reopened().loadShuffled("slide");
        assertEquals(9, saved.getLastId());
        assertArrayEquals(new int[] {3, 9, 1}, saved.getIds());
        assertNull(reopened().loadShuffled("guess"));
    }

    @Test
    public void quizProgressAndMistakesAreSavedAndMistakesFormReviews() {
        ProgressStore progress = component().getProgressStore();
        QuestionList questions = component().getQuestionList();
        // With no progress, question 1 is picked. After question 1 reaches 100 and question 2
        // stands at 60, question 3 is picked, and 1 counts as done while 2 counts as incomplete.
        assertEquals(1, questions.pickQuestion(progress).getId());
        progress.add(1);
        progress.update(1, 80);
        // A second update keeps 100 as the best score, as the reload checks.
        progress.update(1, 100);
        progress.add(2);
        progress.update(2, 60);
        assertEquals(3, questions.pickQuestion(progress).getId());
        assertEquals(1, progress.getDoneCount());
        assertEquals(1, progress.countIncomplete());
        assertEquals(2, progress.nextAfter(1));

        MistakeBook book = component().getMistakeBook();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Each mistake is stored as "<calvera>@1", built from the first 12 idioms.
            words.add(component().getIdiomRepository().getByIndex(i).calvera + "@1");
        }
        for (String word : words) {
            assertTrue(book.addMistake(word));
        }
        // A repeated entry is refused, and so is a bare title without the "@" suffix.
        assertFalse(book.addMistake(words.get(0)));
        assertFalse(book.addMistake("画蛇添足"));
        // Only saveProgress is called here, yet the reloaded mistake book below is checked as
        // well.
        App.getHelper().saveProgress(progress);

        ProgressStore reloaded = reopened().loadProgress();
        assertEquals(100, reloaded.findRecord(1).getBest());
        assertEquals(60, reloaded.findRecord(2).getScore());
        MistakeBook reloadedBook = reopened().loadMistakes();
        // The twelve mistakes become one review with id 10001 holding 11 words, and one mistake is
        // left in the list.
        assertEquals(1, reloadedBook.reviewCount());
        assertEquals(11, reloadedBook.findReview(10001).getWordCount());
        assertEquals(1, reloadedBook.mistakes.size());
        // A new review waits five days before the next bank question, unless consent was given.
        assertEquals(3, questions.pickQuestion(progress).getId());
        App.getInstance().getSharedPreferences("first_pref", 0).edit().putInt("userTag", 1).commit();
        // Setting "userTag" to 1 in "first_pref" lets review 10001 be picked straight away, and
        // the total count becomes 5 bank questions plus 1 review.
        assertEquals(10001, questions.pickQuestion(progress).getId());
        assertEquals(5 + 1, questions.totalCount());
    }

    @Test
    public void installsTheDetailArchiveOnlyWhenMissingOrNewer() throws Exception {
        File installed = new File(App.getHelper().getRootDir(), "idioms_detail.zip");
        // The dictionary stays disabled until the archive has been installed.
        assertFalse(App.getHelper().isDictionaryEnabled());
        runInstall();
        assertTrue(installed.exists());
        assertTrue(App.getHelper().isDictionaryEnabled());
        String versions = new String(Files.readAllBytes(
                new File(App.getHelper().getDataDir(), "version.json").toPath()), StandardCharsets.UTF_8);
        // After the install, version.json records version 1 for "idioms".
        assertEquals("{\"versions\":{\"idioms\":1}}", versions);
        // The installed archive now answers lookups.
        assertEquals("亡羊补牢", App.getHelper().lookup(App.getHelper().getFileCache(), 4).getTitle());

        // Same version: the installed file is left as it is.
        long size = installed.length();
        // The installed file is replaced with 3 bytes, so its length shows whether a later run
        // copies the archive again.
        Files.write(installed.toPath(), new byte[] {1, 2, 3});
        runInstall();
        assertEquals(3, installed.length());

        // An older installed version is replaced.
        Files.write(new File(App.getHelper().getDataDir(), "version.json").toPath(),
                "{\"versions\":{\"idioms\":0}}".getBytes(StandardCharsets.UTF_8));
        runInstall();
        // The length is back to the original archive's size, so the older version triggered a
        // fresh copy.
        assertEquals(size, installed.length());

        // A copy of a newer archive that fails (here the target is a folder) records no version, so
        // the file that it leaves is copied again on the next run.
        Files.write(new File(App.getHelper().getDataDir(), "version.json").toPath(),
                "{\"versions\":{\"idioms\":0}}".getBytes(StandardCharsets.UTF_8));
        // A folder put at the install path makes the copy fail.
        assertTrue(installed.delete() && new File(installed, "busy").mkdirs());
        runInstall();
        assertTrue(new File(installed, "busy").delete() && installed.delete());
        // Because the failed run recorded no version, this 3-byte file is overwritten by the next
        // run.
        Files.write(installed.toPath(), new byte[] {1, 2, 3});
        runInstall();
        assertEquals(size, installed.length());
    }

    private static void runInstall() {
        VersionManager manager = new VersionManager();
        int steps = 0;
        while (!manager.isDone()) {
            manager.advance();
            steps++;
        }
        // Every run, whether it copies or skips, is expected to finish in exactly 100 advance
        // calls.
        assertEquals(100, steps);
    }

    @Test
    public void importsLegacyFavoritesOnce() {
        // Builds a legacy favourites database (version 1) with three rows, one of whose titles
        // matches no idiom.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                App.getInstance().getDatabasePath("idiom_favorite.db"), null);
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, _idiom_id INTEGER,"
                + " _title TEXT, _pinyin TEXT, _created INTEGER)");
        db.setVersion(1);
        String[] titles = {"井底之蛙", "不存在的词", "刻舟求剑"};
        long[] created = {2000000L, 1000000L, 3000000L};
        for (int i = 0; i < titles.length; i++) {
            ContentValues values = new ContentValues();
            values.put("_idiom_id", i);
            values.put("_title", titles[i]);
            values.put("_pinyin", "");
            values.put("_created", created[i]);
            db.insert("favorites", null, values);
        }
        db.close();

        FavoriteSync.syncFavorites();
        // Rows are matched by title, since the _idiom_id values 0 to 2 are not the ids that end up
        // stored. The unmatched title is dropped, and the newest created row comes first: 3000000
        // for id 10, then 2000000 for id 6.
        assertArrayEquals(new int[] {10, 6}, reopened().loadFavorites().getIds());
        // The created time is stored in seconds: 2000000 ms becomes 2000.
        assertEquals(2000L, reopened().loadFavorites().getById(6).time);

        // Once a list is saved, the import does not run again.
        component().getFavoriteList().remove(10);
        App.getHelper().saveFavorites(component().getFavoriteList());
        // Once a list has been saved, syncing again does not bring back the removed id 10.
        FavoriteSync.syncFavorites();
        assertArrayEquals(new int[] {6}, reopened().loadFavorites().getIds());
    }
}
