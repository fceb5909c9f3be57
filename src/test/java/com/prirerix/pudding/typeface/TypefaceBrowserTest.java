/*
 * Tests the font list and the preview screen against real files. A TrueType font copied from the
 * build machine into the emulated storage is found by the list's scan, opened in
 * TypefacePreviewActivity and imported into the app's fonts folder. The font singletons are
 * cleared before each test, so fonts scanned or imported in one test do not appear in the next.
 * The second test covers edge cases that must pass without an Rx error: a preview whose only path
 * is missing, a destroyed preview that receives a layout pass, and an import that finishes while
 * storage permission is denied.
 */
package com.prirerix.pudding.typeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvera.cidian.R;
import com.prirerix.pudding.TypefacePreviewActivity;
import com.prirerix.pudding.font.FontEntry;
import com.prirerix.pudding.font.FontManager;
import com.prirerix.pudding.font.FontRepository;
import com.prirerix.pudding.model.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import testutil.Singletons;
import testutil.Await;
import testutil.RxErrors;

/**
 * The font browser: a font on the storage is found, previewed and imported.
 */
@RunWith(RobolectricTestRunner.class)
public class TypefaceBrowserTest {

    @Before
    public void freshSingletons() {
        Singletons.clear(FontManager.class, "instance");
        Singletons.clear(FontRepository.class, "instance");
    }

    @Test
    public void aFontOnTheStorageIsListedPreviewedAndImported() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Fonts");
        dir.mkdirs();
        File font = new File(dir, "DejaVuSans.ttf");
        // The test depends on this font file existing on the machine that runs it.
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), font.toPath());
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted first, so the scan is not blocked waiting for a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The storage is scanned on first show, as the list is empty.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TypefaceListFragment.newInstance(null)).commitNow();
        RecyclerView grid = host.findViewById(R.id.recyclerView);
        // The scan runs off the main thread, so the test waits for exactly one item before reading
        // the count label, which is formatted with 1.
        Await.until(() -> grid.getAdapter().getItemCount() == 1);
        TextView count = host.findViewById(R.id.fontCount);
        assertEquals(host.getString(R.string.tip_font_count, 1), count.getText().toString());
        // The grid is laid out at a fixed size so that its first card exists as a child view.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        View card = grid.getChildAt(0);
        assertEquals("DejaVu Sans", ((TextView) card.findViewById(R.id.fontName)).getText().toString());

        card.findViewById(R.id.fontPreview).performClick();
        Intent preview = shadowOf(host).getNextStartedActivity();
        // The preview intent carries the font's absolute path as "source".
        assertEquals(font.getAbsolutePath(), preview.getStringExtra("source"));
        TypefacePreviewActivity screen = Robolectric.buildActivity(TypefacePreviewActivity.class, preview).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DejaVu Sans", ((TextView) screen.findViewById(R.id.fontTitle)).getText().toString());
        // The storage root in the path is shown as a readable prefix, followed by the path inside
        // the storage.
        assertEquals("内部存储/Fonts/DejaVuSans.ttf",
                ((TextView) screen.findViewById(R.id.fontContent)).getText().toString());

        // The sample text is edited from the menu and kept on the page.
        screen.findViewById(R.id.menuEdit).performClick();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // The sample text field is looked up inside the first page of the pager; after menuEdit it
        // accepts input.
        EditText sample = pager.getChildAt(0).findViewById(R.id.fontPath);
        assertTrue(sample.isEnabled());
        sample.setText("一马当先");
        screen.findViewById(R.id.menuUndo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Undo rebuilds the page, so the field is looked up again; it keeps the edited text but is
        // read-only again.
        EditText rebuilt = pager.getChildAt(0).findViewById(R.id.fontPath);
        assertEquals("一马当先", rebuilt.getText().toString());
        assertFalse(rebuilt.isEnabled());

        TextView importButton = screen.findViewById(R.id.actionButton);
        importButton.performClick();
        // The import also runs in the background; its end is seen when the button label changes,
        // after which the fonts folder holds exactly one file.
        Await.until(() -> importButton.getText().toString().equals(screen.getString(R.string.label_imported)));
        assertEquals(screen.getString(R.string.label_imported), importButton.getText().toString());
        assertEquals(1, new File(AppContext.getDataDir(), "fonts").list().length);
    }

    @Test
    public void thePreviewBearsNoPagesAnImportBeforeItsPagesAndClosing() {
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(storage);
        // The list holds only the missing path, so the preview has no page to build.
        Intent intent = new Intent(app, TypefacePreviewActivity.class).putExtra("source", "/gone/a.ttf")
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("/gone/a.ttf")));
        // None of the paths is known: the screen opens with no page, and importing does nothing.
        ActivityController<TypefacePreviewActivity> empty =
                Robolectric.buildActivity(TypefacePreviewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        empty.get().findViewById(R.id.actionButton).performClick();
        // Closed, it no longer hears the window's layouts.
        ViewTreeObserver window = empty.get().getWindow().getDecorView().getViewTreeObserver();
        empty.pause().stop().destroy();
        // A layout pass is dispatched after destruction; it must not reach the destroyed screen.
        window.dispatchOnGlobalLayout();

        // While the permission is asked for there are no pages yet; an import may end meanwhile
        // (an error in its callback would end the app).
        shadowOf(app).denyPermissions(storage);
        // With permission denied, the new preview has no pages yet, and its import button is
        // pressed anyway.
        Robolectric.buildActivity(TypefacePreviewActivity.class, intent).setup().get()
                .findViewById(R.id.actionButton).performClick();
        // The font entry points at the real file, so queueImport can complete while that preview
        // is waiting on the permission.
        FontEntry font = new FontEntry("DejaVu Sans", "", "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", 0, 0L);
        assertEquals(new ArrayList<Throwable>(), RxErrors.during(() -> {
            FontManager.getInstance().queueImport(font);
            // The wait ends when the status for this font reaches 1, and it stays 1 once the
            // posted callbacks have run.
            Await.until(() -> FontManager.getInstance().getImportStatus(font) == 1);
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertEquals(1, FontManager.getInstance().getImportStatus(font));
    }
}
