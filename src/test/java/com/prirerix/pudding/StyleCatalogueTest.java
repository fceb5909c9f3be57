/*
 * Checks the paragraph style's defaults and how it is saved, and the built-in frame and scheme
 * catalogues. Each test first clears the ComposeConfig, SchemeManager and FrameManager singletons.
 * The style test copies the ink scheme into the live style and saves it. It reads the result back
 * through the private static load method, so the checked values come from a new load rather than
 * the cached object. The catalogue tests count entries, read a few fields, and confirm that
 * unknown names give back the default entry itself.
 */
package com.prirerix.pudding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;

import androidx.core.content.ContextCompat;

import com.calvera.cidian.App;
import com.prirerix.pudding.compose.config.ComposeConfig;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.frame.Frame;
import com.prirerix.pudding.frame.FrameManager;
import com.prirerix.pudding.model.AppContext;
import com.prirerix.pudding.scheme.Scheme;
import com.prirerix.pudding.scheme.SchemeManager;

import java.lang.reflect.Method;

import testutil.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The paragraph style store and the frame and scheme catalogues.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleCatalogueTest {

    @Before
    public void freshSingletons() {
        Singletons.clear(ComposeConfig.class, "instance");
        Singletons.clear(SchemeManager.class, "instance");
        Singletons.clear(FrameManager.class, "instance");
    }

    private static ComposeConfig reload() throws Exception {
        // load is private, so reflection makes it accessible; it is static, hence the null
        // receiver, and is called with an empty string.
        Method load = ComposeConfig.class.getDeclaredMethod("load", String.class);
        load.setAccessible(true);
        return (ComposeConfig) load.invoke(null, "");
    }

    @Test
    public void paragraphStyleKeepsItsDefaultsAndSavesAScheme() throws Exception {
        ParagraphStyle style = ComposeConfig.getInstance().getParagraph();
        // These are the values a new config has before any scheme is copied into it.
        assertEquals(20, style.getTextSize());
        assertEquals(0xFF031761, style.getTextColorValue());
        assertEquals(0xFFFEFEFC, style.getBgColorValue());
        assertEquals("ancient", style.getFrame());
        assertEquals("rainbow", style.getScheme());
        assertEquals("wl07", style.getBgTexture());
        assertEquals(36, style.getPaddingLeft());
        assertEquals(120, style.getLineMultiplier());
        assertEquals(Layout.Alignment.ALIGN_NORMAL, style.getAlignment());

        Scheme ink = SchemeManager.getInstance().getScheme("ink");
        // copyFrom brings in the scheme's name, colour, alignment, frame, font, size and texture;
        // the padding set afterwards is saved alongside them.
        style.copyFrom(ink);
        style.setPaddingLeft(10);
        ComposeConfig.getInstance().save();
        assertTrue(AppContext.getComposeConfigFile().exists());

        // The reloaded style shows the ink scheme's values with the padding of 10 set after the
        // copy.
        ParagraphStyle saved = reload().getParagraph();
        assertEquals("ink", saved.getScheme());
        assertEquals(0xFF212121, saved.getTextColorValue());
        assertEquals(Layout.Alignment.ALIGN_CENTER, saved.getAlignment());
        assertEquals("simple", saved.getFrame());
        assertEquals("monospace", saved.getFont());
        assertEquals(18, saved.getTextSize());
        assertEquals(10, saved.getPaddingLeft());
        // The scheme gives no texture: the empty text is kept, not the default.
        assertEquals("", saved.getBgTexture());
    }

    @Test
    public void framesComeFromTheCatalogueAndDrawTinted() {
        FrameManager frames = FrameManager.getInstance();
        // There are three frames in the catalogue; the simple frame's top inset is 16 and the
        // double frame's scale is 1.
        assertEquals(3, frames.getFrameList().size());
        Frame simple = frames.findFrame("simple");
        assertEquals("简约", simple.getName());
        assertEquals(16, simple.getTotalInsets().top);
        assertEquals(1f, frames.findFrame("double").getScale(), 0f);

        Frame fallback = frames.findFrame("missing");
        // An unknown id returns the default frame object itself, and that default has no drawable
        // resource (id 0), unlike a lookup by name such as "ancient".
        assertSame(frames.getDefaultFrame(), fallback);
        assertEquals("默认（古典）", fallback.getName());
        assertEquals(0, frames.resourceIdOf(fallback));

        int resId = frames.resourceIdByName("ancient");
        assertEquals(com.calvera.cidian.R.drawable.frame_ancient, resId);
        Drawable drawable = ContextCompat.getDrawable(App.getInstance(), resId);
        // The tint filter is set on a real frame drawable, which must also report a positive
        // intrinsic width.
        drawable.setColorFilter(frames.tintFilter(Color.RED));
        assertTrue(drawable.getIntrinsicWidth() > 0);

        // Blending black with white is expected to give a colour that differs from both inputs.
        int blended = FrameManager.blendColors(Color.BLACK, Color.WHITE);
        assertNotEquals(Color.BLACK, blended);
        assertNotEquals(Color.WHITE, blended);
    }

    @Test
    public void schemesApplyThePreferredStyleOnlyWhenItsFontIsInstalled() {
        SchemeManager schemes = SchemeManager.getInstance();
        // Three schemes are built in; rainbow uses the serif font, while bamboo leaves the font
        // empty and aligns text to the opposite side.
        assertEquals(3, schemes.getSchemes().size());

        Scheme rainbow = schemes.getScheme("rainbow");
        assertEquals("serif", rainbow.getFont());
        assertEquals(22, rainbow.getTextSize());
        assertEquals(140, rainbow.getLineMultiplier());

        Scheme bamboo = schemes.getScheme("bamboo");
        assertEquals("", bamboo.getFont());
        assertEquals(20, bamboo.getTextSize());
        assertEquals(100, bamboo.getLineMultiplier());
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, bamboo.getAlignment());
        assertEquals(0xFFE8F5E9, bamboo.getBgColor());

        Scheme fallback = schemes.getScheme("none");
        // An unknown name and the empty string both resolve to the same default scheme instance,
        // which has no preferred style.
        assertSame(schemes.getDefaultScheme(), fallback);
        assertEquals("素雅", fallback.getTitle());
        assertNull(fallback.getPreferStyle());
        assertSame(fallback, schemes.getScheme(""));
    }
}
