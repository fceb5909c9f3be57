/*
 * Holds the list of fonts found by scanning, read from and saved to a JSON file, in one lazily
 * created instance. Typefaces are read straight from each entry's original path and held weakly by
 * path. Entries that fail the validity or CJK-size rules get Typeface.DEFAULT without the file
 * being touched.
 */
package com.prirerix.pudding.font;

import android.graphics.Typeface;

import app.utils.AppUtils;
import app.utils.JsonUtils;

import com.calvera.cidian.App;
import com.prirerix.pudding.model.AppContext;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class FontRepository {

    HashMap<String, WeakReference<Typeface>> typefaceCache;

    FontList fontList;

    File storeFile;

    private static FontRepository instance;

    private FontRepository(File storeFile) {
        this.storeFile = storeFile;
        typefaceCache = new HashMap<>();

        if (this.storeFile == null) {
            fontList = new FontList();
        } else {
            fontList = JsonUtils.readJsonFromFile(this.storeFile, FontList.class);
            if (fontList == null) {
                fontList = new FontList();
            }
        }
    }

    public static final FontRepository getInstance() {
        if (instance == null) {
            File storeDir = AppContext.getScannedFontsFile();
            instance = new FontRepository(storeDir);
        }
        return instance;
    }

    public FontList getFontList() {
        return fontList;
    }

    public void removeMissingFonts() {
        List<FontEntry> items = fontList.getItems();
        // Goes from the end so that removing index i shifts only entries already checked. It
        // removes from the list getItems returns and does not save.
        for(int i = items.size() - 1; i >= 0; i--) {
            FontEntry data = items.get(i);
            String path = data.getPath();
            File file = new File(path);
            if (!file.exists()) {
                items.remove(i);
            }
        }
    }



    /**
     * 加载字体
     */
    public Typeface loadTypeface(FontEntry entry) {
        if (!entry.isValid()) {
            return Typeface.DEFAULT;
        }
        // Example: a valid entry with a CJK name and a 500 KB size returns the default, while at 2
        // MB it is read from disk.
        if (!entry.isLargeOrNonCjk()) {
            return Typeface.DEFAULT;
        }

        String fontPath = entry.getPath();
        WeakReference<Typeface> reference = typefaceCache.get(fontPath);
        // 清除，释放 WeakReference 本身
        if (reference != null && reference.get() == null) {
            reference = null;
            typefaceCache.remove(fontPath);
        }
        if (reference == null) {
            Typeface typeface = null;
            // Without storage read permission, or for a missing or unreadable file, nothing is
            // cached and the default is returned, so the next call tries again.
            if (AppUtils.hasReadStoragePermission(App.getInstance())) {
                File file = new File(fontPath);
                if (file.exists() && file.canRead()) {
                    typeface = Typeface.createFromFile(file);
                }
            }
            if (typeface != null) {
                reference = new WeakReference<>(typeface);
                typefaceCache.put(fontPath, reference);
            }
        }

        if (reference == null) {
            return Typeface.DEFAULT;
        }
        // The referent could be collected before this get, so a collected one falls back to the
        // default as well.
        Typeface typeface = reference.get();
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    public void save() {
        // Does nothing when no store file was given.
        if (storeFile != null && fontList != null) {
            JsonUtils.writeJsonToFile(fontList, storeFile);
        }
    }


}
