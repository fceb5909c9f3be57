package app.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Entries of the detail archive installed in storage (the dictionary file).
 */
public class FileCache {
    /** Stands for "no dictionary file": lookups through it are skipped. */
    public static final FileCache instance = new FileCache(null);

    private final File archive;

    public FileCache(File archive) {
        this.archive = archive;
    }

    /**
     * @return the UTF-8 text of the named entry, or null when the file or the entry is missing.
     */
    public String read(String entry) {
        // The shared instance has a null file; a file deleted since this cache was made also reads
        // as missing.
        if (archive == null || !archive.exists()) {
            return null;
        }
        // ZipFile finds the entry by name through the central directory, without scanning the
        // others.
        try (ZipFile zip = new ZipFile(archive)) {
            ZipEntry e = zip.getEntry(entry);
            if (e == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(e)) {
                return AssetCache.readText(in);
            }
        } catch (IOException ignore) {
        }
        // A damaged or unreadable archive reads the same as a missing entry.
        return null;
    }
}
