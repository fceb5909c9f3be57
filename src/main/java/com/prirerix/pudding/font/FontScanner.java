/*
 * Walks mounted storage volumes for font files as an Observable source, emitting directories as
 * progress and each accepted font file. New files are parsed for name and language, filtered, and
 * added to the repository with a save after each; files already listed by path are emitted without
 * parsing. After the walk it stamps the update time unless cancelled, saves, preloads the first
 * listed font's Typeface and completes. dispose sets a flag that the walk checks between steps.
 */
package com.prirerix.pudding.font;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calvera.cidian.App;
import com.prirerix.pudding.utils.StorageVolumes;

import fontparser.FontInfo;
import fontparser.FontParser;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontScanner implements ObservableOnSubscribe<File>, Disposable {

    /**
     * isFontFile skips files smaller than this many bytes.
     */
    long minSize = 2048;

    FontParser fontParser;

    /**
     * Time of the last directory emission. It is reset to 0 at each subscribe, so the first
     * directory is always emitted.
     */
    long lastEmitTime;

    /**
     * When true, a parsed name is required and must pass isAcceptable; when false, every font file
     * gets an entry.
     */
    boolean requireChineseName = true;

    // 是否深度扫描(递归子目录)
    boolean deepScan;

    // 扫描的路径
    ArrayList<File> roots;

    boolean cancelled;

    FontRepository repository;

    public FontScanner(@Nullable FontRepository repository) {
        this.repository = repository;

        deepScan = true;

        roots = new ArrayList<>();
        List<String> list = StorageVolumes.getMountedVolumes(App.getInstance());
        if (!list.isEmpty()) {
            // Volumes are added in reverse of the returned order, so the last one is scanned
            // first.
            for(int i = list.size() - 1; i >= 0; i--) {
                String path = list.get(i);
                File ext = new File(path);
                roots.add(ext);
            }
        }
        cancelled = false;
    }

    @Override
    public void dispose() {
        cancelled = true;
    }

    public boolean isDisposed() {
        return cancelled;
    }

    @Override
    public void subscribe(ObservableEmitter<File> emitter) {
        lastEmitTime = 0;
        // Shallow mode scans only the files directly inside each root; the constructor turns deep
        // mode on.
        if (!deepScan) {
            for(File path: roots) {
                if (isDisposed()) {
                    break;
                }
                if (path.isDirectory()) {
                    File[] files = path.listFiles();
                    for (File file : files) {
                        if (isDisposed()) {
                            break;
                        }
                        if (!file.isDirectory()) {
                            scanFile(emitter, file);
                        }
                    }
                } else {
                    scanFile(emitter, path);
                }
            }
        } else {
            for(File path: roots) {
                scanPath(emitter, path);
            }
        }

        // The update time is stamped only for a finished scan, but the list is saved either way.
        if (!isDisposed()) {
            if (repository != null) {
                repository.getFontList().setUpdateTime(System.currentTimeMillis());
            }
        }

        if (repository != null) {
            repository.save();
        }


        if (repository != null) {
            FontList fonts = repository.getFontList();
            // Loads the first entry through the repository, which may cache its Typeface.
            if (!fonts.isEmpty()) {
                FontEntry data = fonts.getItems().get(0);
                repository.loadTypeface(data);
            }
        }

        // A cancelled scan never completes the emitter.
        if (!isDisposed()) {
            emitter.onComplete();
        }
    }

    /**
     * 扫描路径
     */
    void scanPath(ObservableEmitter<File> emitter, File file) {
        if (cancelled) {
            return;
        }
        // 目录之间最小间隔 100ms
        if (file.isDirectory()) {
            long currentTime = System.currentTimeMillis();
            // Only directories are throttled. Example: directories reached at 1000, 1050 and 1120
            // ms emit at 1000 and 1120, since 1050 is only 50 ms after the last emission.
            if (currentTime - lastEmitTime > 100) {
                emitter.onNext(file);
                lastEmitTime = currentTime;
            }
            // Inside a directory with this exact name, child directories whose names have 28 or
            // more characters are skipped; files and shorter-named directories are still scanned.
            boolean filter = file.getName().equals("MicroMsg");
            File[] files = file.listFiles();
            // 无法读取的目录
            if (files == null) {
                return;
            }
            if (filter) {
                // 过滤 MicroMsg
                for (File x : files) {
                    if (!x.isDirectory() || x.getName().length() < 28) {
                        scanPath(emitter, x);
                    }
                }
            } else {
                for (File x : files) {
                    scanPath(emitter,  x);
                }
            }
        } else {
            scanFile(emitter, file);
        }
    }

    /**
     * 查找字体文件
     */
    void scanFile(ObservableEmitter<File> emitter, File file) {
        if (!isFontFile(file)) {
            return;
        }

        FontEntry entry = null;
        if (repository != null) {
            // A path already in the repository is emitted without parsing it again.
            entry = repository.getFontList().findByPath(file.getAbsolutePath());
        }

        if (entry == null) {
            entry = parseFontEntry(file);
            if (entry != null && repository != null) {
                repository.getFontList().addItem(entry);
                repository.save();
            }
        }

        if (entry != null) {
            emitter.onNext(file);
        }
    }

    /**
     * 解析字体
     */
    FontEntry parseFontEntry(File file) {
        // One parser is made lazily and reused for every file this scanner reads.
        if (fontParser == null) {
            fontParser = new FontParser();
        }
        FontParser parser = fontParser;

        String fontName = null;
        int lang = -1;
        if (file.length() > 0) {
            try {
                FontInfo font = parser.parse(file);
                fontName = font.getName();
                lang = font.getLanguage();
            } catch (IOException e) {
                // A parse failure leaves the name null and the language -1, which rejects the file
                // when a name is required.
                e.printStackTrace();
            }
        }

        FontEntry entry = null;
        if (requireChineseName) {
            if (!TextUtils.isEmpty(fontName) && isAcceptable(fontName, file)) {
                entry = new FontEntry(fontName, file.getName(), file.getAbsolutePath(), lang, file.length());
            }
        } else {
            if (fontName == null) {
                fontName = "";
            }
            // Without the name requirement, an unparsed file gets an empty name, which fails
            // FontEntry.isValid.
            entry = new FontEntry(fontName, file.getName(), file.getAbsolutePath(), lang, file.length());
        }

        return entry;
    }

    boolean isAcceptable(String str, File file) {
        // Applies the same rule as FontEntry.isLargeOrNonCjk, but to the file's length: a CJK name
        // passes only above 1 MiB, and any other name always passes.
        return !hasChinese(str) || file.length() > 1048576;
    }

    boolean hasChinese(String str) {
        final int n = str.length();
        for (int i = 0; i < n; i++) {
            if (isCJK(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    boolean isCJK(char ch) {
        // Counts UTF-16 code units from U+4E00 to U+9FA5; surrogate halves never match.
        return ch >= 0x4e00 && ch <= 0x9fa5;
    }

    /**
     * 根据 文件名 和 正文大小 识别是否字体文件
     */
    boolean isFontFile(File file) {
        if (!file.canRead() || !file.exists()) {
            return false;
        }

        if (file.length() < minSize) {
            return false;
        }

        String fileName = file.getName();
        if (fileName.length() >= 2 && fileName.charAt(0) == '.' && fileName.charAt(1) == '_') {
            return false;
        }
        // Example: "Song.TTF" gives ".ttf" and passes, "._Song.ttf" fails on its prefix, and a
        // name with no dot fails.
        final int pos = fileName.lastIndexOf('.');
        if (pos < 0) {
            return false;
        }
        String ext = fileName.substring(pos).toLowerCase();
        return ext.endsWith(".ttf") || ext.endsWith(".otf");
    }

}
