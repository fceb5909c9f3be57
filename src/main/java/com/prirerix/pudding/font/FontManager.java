/*
 * Keeps two font lists in one process-wide instance: four built-in families, and the fonts a user
 * imported, read from and written to a JSON file. An id resolves to an entry by checking
 * built-ins, then imports, then falling back to the default entry. createTypeface maps generic
 * families to platform constants and loads imported copies from disk through a weakly held cache.
 * Imports run one at a time: queueImport appends to pendingFonts, the task copies the file on an
 * IO thread and records it, and the main-thread callback drops the entry, notifies listeners and
 * starts the next one.
 */
package com.prirerix.pudding.font;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.utils.JsonUtils;
import com.prirerix.dict.utils.Md5Utils;
import app.utils.UuidUtils;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.model.AppContext;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FontManager {

    /** 内部结果缓存,减少内存分配释放 */
    ArrayList<FontEntry> resultBuffer = new ArrayList<>();

    private static FontManager instance;

    /**
     * Keyed by entry, so lookups rely on the equality FontEntry inherits. Values are weak, so
     * unused Typefaces can be collected.
     */
    HashMap<FontEntry, WeakReference<Typeface>> typefaceCache;

    FontList userFonts;
    FontList systemFonts;

    // 字体文件保存地址(JSON格式)
    File fontDir;

    // 默认字体
    FontEntry defaultFont;

    /**
     * Entries waiting to import, in queue order. The head is the one being imported, and it stays
     * in the list until its callback removes it, which is how getImportStatus reports 2.
     */
    ArrayList<FontEntry> pendingFonts;

    FontChangeNotifier observers;

    FontImportTask importTask;

    private FontManager(File fontDir) {
        this.fontDir = fontDir;

        if (this.fontDir == null) {
            userFonts = new FontList();
        } else{
            userFonts = JsonUtils.readJsonFromFile(this.fontDir, FontList.class);
            if (userFonts == null) {
                userFonts = new FontList();
            }
        }
        // Gson leaves transient fields at zero and false, so priorities and selection are set
        // after every read: imports get 10, built-ins 20, and the default entry 1.
        userFonts.setAllPriority(10);
        userFonts.setAllSelected(true);

        systemFonts = createDefaultFonts();
        systemFonts.setAllPriority(20);
        systemFonts.setAllSelected(false);

        // Only the first built-in row has an empty family, so this finds the default entry; its
        // priority becomes 1, the lowest of the three values.
        defaultFont = systemFonts.findByFamily("");
        defaultFont.setPriority(1);

        typefaceCache = new HashMap<>(7);

        pendingFonts = new ArrayList<>();
        observers = new FontChangeNotifier();
    }

    public static FontManager getInstance() {
        if (instance == null) {
            File fontDir = AppContext.getUserFontsFile();
            instance = new FontManager(fontDir);
        }
        return instance;
    }

    /**
     * 导入状态：2 正在导入，1 已导入，0 未导入
     */
    public synchronized int getImportStatus(FontEntry data) {
        // The pending check comes first, so a font being re-imported reports 2 even though its
        // source path is already in the user list. Imported entries keep the original source path,
        // which is what findByPath matches.
        if (pendingFonts.contains(data)) {
            return 2;
        }
        FontEntry entry = userFonts.findByPath(data.getPath());
        return entry != null ? 1 : 0;
    }

    public Typeface loadTypeface(String id) {
        FontEntry font = findFont(id);
        return createTypeface(font);
    }

    public synchronized FontEntry findFont(String id) {
        // Null, empty and unknown ids all resolve to the default entry, so the result is never
        // null once the constructor has run.
        if (TextUtils.isEmpty(id)) {
            return defaultFont;
        }

        FontEntry entry = systemFonts.findById(id);
        if (entry != null) {
            return entry;
        }

        entry = userFonts.findById(id);
        if (entry == null) {
            return defaultFont;
        }

        return entry;
    }

    FontList createDefaultFonts() {
        // Each row is id, display name and family; path and checksum are empty, and lang and size
        // are 0. Example: the "serif" row gives id "serif" and family "serif", which
        // createTypeface maps to Typeface.SERIF, while the first row's empty family leaves
        // Typeface.DEFAULT.
        String[][] data = {
                {"default", App.getInstance().getString(R.string.default_font), ""},
                {"sans_serif", "sans-serif", "sans-serif"},
                {"serif", "serif", "serif"},
                {"monospace", "monospace", "monospace"}
        };

        FontList result = new FontList();
        for(String[] item: data) {
            FontEntry entry = new FontEntry(item[0], item[1], item[2], "", "", 0, 0);
            result.addItem(entry);
        }
        return result;
    }

    /**
     * 获取 UI 展示的字体列表
     */
    public synchronized List<FontEntry> getAllFonts() {
        ArrayList<FontEntry> result = resultBuffer;
        result.clear();

        result.addAll(systemFonts.getItems());
        result.addAll(userFonts.getItems());

        return result;
    }

    /**
     * 根据字体获取 Typeface
     */
    @NonNull
    public Typeface createTypeface(FontEntry font) {
        Typeface result = Typeface.DEFAULT;
        if (font == null) {
            return result;
        }

        String family = font.getFamily();
        // Family comparisons ignore case. Any other non-empty family is treated as the file name
        // of an imported copy.
        if (!TextUtils.isEmpty(family)) {
            if (family.equalsIgnoreCase("sans-serif")) {
                result = Typeface.SANS_SERIF;
            } else if (family.equalsIgnoreCase("serif")) {
                result = Typeface.SERIF;
            } else if (family.equalsIgnoreCase("monospace")) {
                result = Typeface.MONOSPACE;
            } else {
                result = loadFromFile(font);
            }
        }

        if (result == null) {
            result = Typeface.DEFAULT;
        }
        return result;
    }

    public void queueImport(FontEntry data) {
        // Duplicates are ignored, and a new task starts only when the queue was empty; otherwise
        // the running task's completion starts the next. Example: queueing A starts A, queueing B
        // while A runs only appends B, and B starts after A's callbacks.
        if (pendingFonts.contains(data)) {
            return;
        }

        boolean isIdle = pendingFonts.isEmpty();
        pendingFonts.add(data);

        if (isIdle) {
            startImport(data);
        }
    }

    /**
     * 加载字体
     */
    Typeface loadFromFile(FontEntry font) {
        Typeface result = null;
        // A cached reference whose Typeface was collected yields null, so the font is read from
        // the file again.
        WeakReference<Typeface> reference = typefaceCache.get(font);
        if (reference != null) {
            result = reference.get();
        }
        if (result != null) {
            return result;
        }

        // Reads the copy made at import; without it the caller falls back to Typeface.DEFAULT.
        File file = AppContext.getFontFile(font.getFamily());
        if (file != null && file.exists()) {
            // A file that is no valid font throws on some systems; the caller then falls back to
            // Typeface.DEFAULT.
            try {
                result = Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                result = null;
            }
        }

        if (result != null) {
            typefaceCache.remove(font);
            reference = new WeakReference<>(result);
            typefaceCache.put(font, reference);
        }

        return result;
    }

    public void addListener(@NonNull FontChangeListener listener) {
        // android.database.Observable rejects a null or already registered listener with an
        // exception.
        observers.registerObserver(listener);
    }

    public void removeListener(@NonNull FontChangeListener listener) {
        observers.unregisterObserver(listener);
    }

    public interface FontChangeListener {

        void onFontImported(FontManager manager, FontEntry font);
    }

    private class FontChangeNotifier extends android.database.Observable<FontChangeListener> {

        public void notifyImported(FontEntry data) {
            // Walks from the last listener down, so a listener that unregisters itself inside the
            // callback does not make the loop skip another.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                FontChangeListener listener = mObservers.get(i);
                listener.onFontImported(FontManager.this, data);
            }
        }
    }

    /** 检查读取外部存储的权限，没有权限时返回 null */
    private File checkReadable(File file) {
        if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return file;
        }

        return null;
    }

    void startImport(FontEntry data) {
        importTask = new FontImportTask(data);
        // The task body runs on an IO scheduler, and every callback below runs on the main thread.
        Observable.create(importTask)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FontEntry>() {
                    @Override
                    public void onNext(FontEntry entry) {
                        // The completion callback removes the finished entry and chains the next
                        // pending one. An error callback does both.
                        pendingFonts.remove(entry);
                        observers.notifyImported(entry);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onNext(data);
                        onComplete();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        importTask = null;
                        // onNext has already removed the finished entry, so index 0 is the next
                        // one queued.
                        if (!pendingFonts.isEmpty()) {
                            startImport(pendingFonts.get(0));
                        }
                    }
                });

    }

    /** 添加用户导入的字体 */
    public synchronized void addUserFont(String name, String family, String path, String checksum, int lang, long size) {
        // An earlier entry with the same source path is dropped, so a re-import replaces it under
        // a new random id instead of adding a second entry.
        FontEntry entry = userFonts.findByPath(path);
        userFonts.removeItem(entry);

        entry = new FontEntry(UuidUtils.randomUuid(), name, family, path, checksum, lang, size);
        entry.setPriority(10);
        entry.setSelected(true);
        userFonts.addItem(entry);
    }

    public synchronized void removeFont(FontEntry entry) {
        if (userFonts.removeItem(entry)) {
            String family = entry.getFamily();
            // Identical files share one copy named by checksum, so the copy is deleted only when
            // no remaining import uses the same family.
            FontEntry sameFamily = userFonts.findByFamily(family);
            if (sameFamily == null) {
                final File file = AppContext.getFontFile(family);
                if (file.exists()) {
                    // Deletion runs on an IO thread, while the exists check runs on the caller's
                    // thread.
                    Observable.just(file).map(new Function<File, File>() {
                        @Override
                        public File apply(File file) {
                            // 忽略删除失败
                            file.delete();
                            return file;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
                }
            }
        }
    }

    public synchronized void saveUserFonts() {
        if (fontDir != null && userFonts != null) {
            JsonUtils.writeJsonToFile(userFonts, fontDir);
        }
    }

    /**
     * Copies one chosen font file into app storage and records it. Each exit other than a disposal
     * check emits the same entry once and then completes.
     */
    private class FontImportTask implements ObservableOnSubscribe<FontEntry>, Disposable {

        FontEntry font;

        boolean cancelled;

        FontImportTask(@NonNull FontEntry data) {
            font = data;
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
        public void subscribe(ObservableEmitter<FontEntry> e) {
            File sourceFile = new File(font.getPath());
            final String fileName = sourceFile.getName();
            final int pos = fileName.lastIndexOf('.');
            // A name without a dot is emitted unchanged and nothing is copied, so the entry leaves
            // the queue without joining the user list.
            if (pos < 0) {
                e.onNext(font);
                e.onComplete();
                return;
            }
            // Keeps the dot, so "Song.TTF" gives ".ttf".
            String ext = fileName.substring(pos)
                    .toLowerCase();

            if (isDisposed()) {
                return;
            }

            String checksum = font.getChecksum();
            // A checksum already on the entry is reused; otherwise the file is hashed. An empty
            // hash result also ends the import without copying.
            if (TextUtils.isEmpty(checksum)) {
                checksum = Md5Utils.fileMd5(sourceFile);
            }
            if (TextUtils.isEmpty(checksum)) {
                e.onNext(font);
                e.onComplete();
                return;
            }

            // Written back onto the queued entry itself, so a later import of the same entry skips
            // hashing.
            font.setChecksum(checksum);

            if (isDisposed()) {
                return;
            }

            // The file is copied under the stored name, checksum plus lowercase extension plus
            // ".font". For example, "abc" with ".TTF" gives "abc.ttf.font", so identical files
            // share one copy.
            String destName = checksum + ext + ".font";
            try {
                Files.copy(sourceFile.toPath(), AppContext.getFontFile(destName).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                e.onNext(font);
                e.onComplete();
                return;
            }
            // Records through the shared instance, whose synchronized methods guard the list from
            // this IO thread. The new entry's family is the stored name and its path is the
            // original source, which getImportStatus later matches.
            FontManager fontManager = FontManager.getInstance();
            fontManager.addUserFont(font.getName(), destName, font.getPath(), checksum, font.getLang(), font.getSize());
            fontManager.saveUserFonts();

            if (isDisposed()) {
                return;
            }

            e.onNext(font);
            e.onComplete();
        }
    }

}
