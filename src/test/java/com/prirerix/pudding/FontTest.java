/*
 * Covers finding fonts on external storage and managing the list of registered fonts.
 * copyToStorage mounts storage and puts a copy of the host's DejaVu Sans next to a 16-byte .ttf
 * and a .txt file, so the scanner meets one real font among files it must skip. The import test
 * queues a scanned entry and polls FontManager until it reports the import done, then loads, saves
 * and removes the copy. Await is needed there because the copy finishes after queueImport returns.
 * Both singletons are cleared before each test, so one test's registry is not seen by the other.
 */
package com.prirerix.pudding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.Environment;

import com.calvera.cidian.App;
import com.prirerix.pudding.font.FontEntry;
import com.prirerix.pudding.font.FontManager;
import com.prirerix.pudding.font.FontRepository;
import com.prirerix.pudding.font.FontScanner;
import com.prirerix.pudding.model.AppContext;

import io.reactivex.Observable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import testutil.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import testutil.Await;

/**
 * Scanning the storage for fonts, and the font registry with its import.
 */
@RunWith(RobolectricTestRunner.class)
public class FontTest {

    @Before
    public void freshSingletons() {
        Singletons.clear(FontManager.class, "instance");
        Singletons.clear(FontRepository.class, "instance");
    }
    /**
     * The fixture is read from the host system's font directory, so these tests need DejaVu Sans
     * installed there.
     */
    static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

    private static File copyToStorage(String folder) throws Exception {
        // Storage is marked as mounted, so code that checks the media state sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, folder);
        dir.mkdirs();
        // The upper-case extension checks that the scanner matches font extensions regardless of
        // case.
        File font = new File(dir, "DejaVuSans.TTF");
        Files.copy(DEJAVU.toPath(), font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Too small to be a font, and not a font extension.
        Files.write(new File(dir, "tiny.ttf").toPath(), new byte[16]);
        Files.write(new File(dir, "notes.txt").toPath(), new byte[4096]);
        return font;
    }

    @Test
    public void scannerFindsFontFilesAndReadsTheirNames() throws Exception {
        File font = copyToStorage("Fonts/deep");
        FontRepository repository = FontRepository.getInstance();
        // FontScanner is used as an ObservableOnSubscribe; toList gathers every emitted file once
        // the scan completes, and blockingGet waits for that to happen.
        List<File> found = Observable.create(new FontScanner(repository)).toList().blockingGet();

        assertTrue(found.contains(font));
        // Only the real font enters the repository; the 16-byte .ttf and the text file are not
        // counted.
        assertEquals(1, repository.getFontList().size());
        FontEntry entry = repository.getFontList().findByPath(font.getAbsolutePath());
        assertEquals("DejaVu Sans", entry.getName());
        assertEquals(0x0409, entry.getLang());
        assertEquals(DEJAVU.length(), entry.getSize());
        assertTrue(AppContext.getScannedFontsFile().exists());

        // A cancelled scan emits nothing and never completes.
        FontScanner cancelled = new FontScanner(null);
        cancelled.dispose();
        Observable.create(cancelled).test().assertNoValues().assertNotComplete();
    }

    @Test
    public void importCopiesTheFontWhereItIsLoadedAndRemoved() throws Exception {
        FontManager fonts = FontManager.getInstance();
        // Four fonts are built in before any import; the imported one is appended after them, at
        // index 4.
        assertEquals(4, fonts.getAllFonts().size());
        assertSame(Typeface.MONOSPACE, fonts.loadTypeface("monospace"));
        // A blank id and an unknown id both resolve to the same default font, whose name is
        // checked against the default_font string at the end.
        assertSame(fonts.findFont(""), fonts.findFont("unknown"));

        File source = copyToStorage("Download");
        FontEntry scanned = new FontEntry("DejaVu Sans", source.getName(), source.getAbsolutePath(), 0x0409, source.length());
        assertEquals(0, fonts.getImportStatus(scanned));
        fonts.queueImport(scanned);
        // The status reads 0 before queueing and 2 while queued, then becomes 1 once the import is
        // done.
        assertEquals(2, fonts.getImportStatus(scanned));
        Await.until(() -> fonts.getImportStatus(scanned) == 1);
        assertEquals(1, fonts.getImportStatus(scanned));

        FontEntry imported = fonts.getAllFonts().get(4);
        File copy = AppContext.getFontFile(imported.getFamily());
        assertTrue(imported.getFamily().endsWith(".ttf.font"));
        assertTrue(copy.exists());
        assertEquals(source.length(), copy.length());
        // The copy, not the scanned file, is what the font is loaded from.
        assertTrue(source.delete());
        // The typeface has to be non-null and different from the default typeface.
        Typeface typeface = fonts.loadTypeface(imported.getId());
        assertNotNull(typeface);
        assertNotSame(Typeface.DEFAULT, typeface);

        fonts.saveUserFonts();
        // The file is read as UTF-8, and finding the imported family name in it shows that
        // saveUserFonts wrote the new entry.
        assertTrue(new String(Files.readAllBytes(AppContext.getUserFontsFile().toPath()), "UTF-8")
                .contains(imported.getFamily()));

        fonts.removeFont(imported);
        // The copy is deleted later than removeFont returns, so the test waits for the file to
        // vanish before checking that the count is back to four.
        Await.until(() -> !copy.exists());
        assertFalse(copy.exists());
        assertEquals(4, fonts.getAllFonts().size());
        assertEquals(App.getInstance().getString(com.calvera.cidian.R.string.default_font), fonts.findFont("").getName());
    }
}
