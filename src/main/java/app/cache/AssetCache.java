package app.cache;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Entries of the detail archive bundled in the assets (idiom details and stories), read before
 * the archive is installed to storage.
 */
public class AssetCache {
    /** Stands for "no asset cache": lookups through it are skipped. */
    public static final AssetCache instance = new AssetCache(null, null);

    private final AssetManager assets;
    private final String archive;

    public AssetCache(AssetManager assets, String archive) {
        this.assets = assets;
        this.archive = archive;
    }

    /**
     * @return the UTF-8 text of the named entry, or null when the archive or the entry is missing.
     */
    public String read(String entry) {
        // The shared instance has no AssetManager, so every lookup through it returns null without
        // opening anything.
        if (assets == null) {
            return null;
        }
        try (ZipInputStream zip = new ZipInputStream(assets.open(archive))) {
            // A ZipInputStream can only be read in order, so each lookup scans from the first
            // entry; the first entry with a matching name wins.
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().equals(entry)) {
                    // The stream ends at the end of the current entry, so only that entry's bytes
                    // are read.
                    return readText(zip);
                }
            }
        } catch (IOException ignore) {
        }
        return null;
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 at the end; with a non-empty buffer it never returns 0 before then.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
