package app.data;

import android.content.Context;

import app.cache.AssetCache;
import app.cache.FileCache;
import app.util.device.AssetReader;
import org.apache.commons.io.FileUtils;
import dict.app.core.data.DataListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and saves the JSON stores: the bundled data (idioms, groups, stories, questions) from the
 * assets, the user's data (favorites, history, anchors, shuffled orders, progress, mistakes) from
 * the data folder, and idiom details and stories from the detail archive.
 */
public class DataRepository {
    /**
     * The same name is used for the bundled asset and for the installed file under the files
     * folder.
     */
    static final String DETAIL_ARCHIVE = "idioms_detail.zip";

    private final Context context;
    private DataListener listener;

    public DataRepository(Context context) {
        this.context = context;
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    /** Where the detail archive is installed. */
    public File getRootDir() {
        return context.getFilesDir();
    }

    /** Where the user's stores are kept. */
    public File getDataDir() {
        File dir = new File(context.getFilesDir(), "data");
        // Created on every call so that writes never fail on a missing folder; the result is not
        // checked.
        dir.mkdirs();
        return dir;
    }

    /** True once the detail archive is installed in storage. */
    public boolean isDictionaryEnabled() {
        return new File(getRootDir(), DETAIL_ARCHIVE).exists();
    }

    public FileCache getFileCache() {
        File file = new File(getRootDir(), DETAIL_ARCHIVE);
        // Null, not FileCache.instance, when the archive isn't installed, so callers must check
        // for null, as getItem does.
        return file.exists() ? new FileCache(file) : null;
    }

    public AssetCache getAssetCache() {
        return new AssetCache(context.getAssets(), DETAIL_ARCHIVE);
    }

    public Item lookup(FileCache cache, int id) {
        // A missing entry and text that isn't JSON both reach Item.parse as null.
        return Item.parse(parse(cache.read(id + ".json")));
    }

    public Item lookup(AssetCache cache, int id) {
        return Item.parse(parse(cache.read(id + ".json")));
    }

    public IdList.Story loadStory(AssetCache cache, int id) {
        // For id 42 this reads "story/42.json"; null when that entry is missing or isn't JSON.
        JSONObject json = parse(cache.read("story/" + id + ".json"));
        return json == null ? null : IdList.Story.parse(json);
    }

    /**
     * The app-wide item source: the installed archive, else the bundled one; null when neither
     * holds the id.
     */
    public Item getItem(int id) {
        FileCache file = getFileCache();
        Item item = file == null ? null : lookup(file, id);
        // Falls back when the installed archive lacks the id too, not only when it is missing;
        // each fallback scans the bundled zip again.
        return item != null ? item : lookup(getAssetCache(), id);
    }

    public IdiomRepository loadIdioms() {
        return IdiomRepository.fromJson(readAsset("data/idioms.json"));
    }

    public IdiomGroups loadGroups(IdiomGroups.SortMode mode) {
        // The file name comes from the enum constant's name in lower case, so renaming a constant
        // changes the file it reads.
        return IdiomGroups.fromJson(mode, readAsset("data/group_" + mode.name().toLowerCase() + ".json"));
    }

    public IdList loadStoryIds() {
        return IdList.parse(readAsset("data/story_ids.json"));
    }

    public QuestionList loadQuestions() {
        return QuestionList.parse(readAsset("data/questions.json"));
    }

    /** True once a favorites list has been saved. */
    public boolean hasFav() {
        return file("favorites.json").exists();
    }

    public FavoriteList loadFavorites() {
        return FavoriteList.fromJson(readFile("favorites.json"));
    }

    public void saveFavorites(FavoriteList favorites) {
        writeFile("favorites.json", favorites.toJson());
    }

    public HistoryList loadHistory() {
        return HistoryList.fromJson(readFile("history.json"));
    }

    public void saveHistory(HistoryList history) {
        writeFile("history.json", history.toJson());
    }

    public Anchor loadAnchor() {
        return Anchor.wrap(readFile("anchor.json"));
    }

    public void save(Anchor anchor) {
        writeFile("anchor.json", anchor.getRoot());
    }

    public ProgressStore loadProgress() {
        return ProgressStore.parse(readFile("progress.json"));
    }

    public MistakeBook loadMistakes() {
        return MistakeBook.parse(readFile("mistakes.json"));
    }

    /**
     * Saves the quiz state: the progress and the mistake book, whose mistakes are first grouped
     * into reviews of eleven.
     */
    public void saveProgress(ProgressStore progress) {
        writeFile("progress.json", progress.toJson());
        // The mistake book comes from the app component, not from the argument; progress is
        // written first, and reviews are built before the book is serialized.
        MistakeBook book = com.calvera.cidian.App.getAppComponent().getMistakeBook();
        book.buildReviews();
        writeFile("mistakes.json", book.toJson());
    }

    /** @return the order saved under name, or null when none was saved. */
    public ShuffledIds loadShuffled(String name) {
        // The name becomes part of a file name, so each list needs its own name made of characters
        // valid in file names.
        return ShuffledIds.parse(readFile("shuffled_" + name + ".json"));
    }

    public void saveShuffled(ShuffledIds ids, String name) {
        writeFile("shuffled_" + name + ".json", ids.toJson());
    }

    private File file(String name) {
        return new File(getDataDir(), name);
    }

    private JSONObject readAsset(String name) {
        byte[] bytes = AssetReader.readAssetBytes(context, name);
        return bytes == null ? null : parse(new String(bytes, StandardCharsets.UTF_8));
    }

    private JSONObject readFile(String name) {
        File file = file(name);
        // A store that was never saved loads as null, which the parsers receive as they would on
        // the first run.
        if (!file.exists()) {
            return null;
        }
        try {
            return parse(new String(FileUtils.readFileToByteArray(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    private void writeFile(String name, JSONObject json) {
        // A store whose toJson returned null is not written, so the file saved before stays as it
        // was.
        if (json == null) {
            return;
        }
        try {
            // Write errors are swallowed; the caller gets no sign that the save failed.
            FileUtils.writeByteArrayToFile(file(name), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignore) {
        }
    }

    private static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A damaged file loads as null, the same as a missing one.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
