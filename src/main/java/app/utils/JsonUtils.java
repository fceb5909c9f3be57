package app.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Gson reads and writes of JSON files and assets.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /** @return the parsed object, or null when the file is missing or not valid JSON. */
    public static <T> T readJsonFromFile(File file, Class<T> type) {
        if (file == null || !file.exists()) {
            return null;
        }
        // Any read or parse failure, including JSON of the wrong shape for type, returns null, the
        // same as a missing file. Gson also gives null for an empty file.
        try (InputStream in = new FileInputStream(file)) {
            return read(in, type);
        } catch (Exception e) {
            return null;
        }
    }

    /** @return the parsed object, or null when the asset is missing or not valid JSON. */
    public static <T> T readJsonFromAssets(Context context, String name, Class<T> type) {
        try (InputStream in = context.getAssets().open(name)) {
            return read(in, type);
        } catch (Exception e) {
            return null;
        }
    }

    /** @return whether the whole file was written. */
    public static boolean writeJsonToFile(Object object, File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            // The mkdirs result is not checked. A folder that could not be made shows up as the
            // open below failing, and false.
            parent.mkdirs();
        }
        // FileOutputStream empties an existing file first, so a failure partway leaves it partial
        // or empty rather than holding the old content.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(object, writer);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The caller's try closes the stream; this reader is not closed on its own.
     */
    private static <T> T read(InputStream in, Class<T> type) {
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        return new Gson().fromJson(reader, type);
    }
}
