/*
 * Checks how dictionary entries become styled text and how a paragraph style is applied to a page.
 * Before each test the favourite, composition, memo and config singletons are cleared by
 * reflection, so a hidden section, a saved sentence or a changed style does not carry into the
 * next test. The rendering test saves a composition for idiom 7 and builds the entry from the
 * visible section codes. It checks the plain text and the WordSpan and LineDrawableSpan markers,
 * then renders a single section by code and builds the plain sharing text. The other tests store
 * section visibility across a new instance, draw a block background with native graphics, and
 * apply a scheme's style to a preview layout.
 */
package com.prirerix.pudding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import app.data.Item;

import com.calvera.cidian.App;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.compose.dataset.MemoRepository;
import com.prirerix.pudding.compose.config.ComposeConfig;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.scheme.SchemeManager;
import com.prirerix.pudding.span.ExplanationBuilder;
import com.prirerix.pudding.span.LineDrawableSpan;
import com.prirerix.pudding.span.SpanTextBuilder;
import com.prirerix.pudding.span.TextStyler;
import com.prirerix.pudding.span.WordSpan;
import com.prirerix.pudding.text.favorite.FavoriteList;
import com.prirerix.pudding.text.favorite.FavoriteStore;
import com.prirerix.pudding.widget.PreviewLayout;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testutil.Singletons;

/**
 * The entry renderer over the sections the user keeps visible, and the paragraph style applied
 * to a page.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryRendererTest {

    @Before
    public void freshStores() {
        Singletons.clear(FavoriteStore.class, "instance");
        Singletons.clear(ComposeManager.class, "instance");
        Singletons.clear(MemoRepository.class, "instance");
        Singletons.clear(ComposeConfig.class, "instance");
    }

    private static <T> T[] spans(CharSequence text, Class<T> type) {
        // The cast assumes the builder returned styled text; querying over the whole length
        // returns every span of the requested type.
        return ((Spanned) text).getSpans(0, text.length(), type);
    }

    @Test
    public void buildsTheStyledEntryFromTheVisibleSections() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Item entry = App.getAppComponent().getIdiomRepository().lookupWord(7);
        // Saving a sentence gives the entry a 造句 section; its line break is expected to split into
        // two tab-indented lines in the rendered text.
        ComposeManager.getInstance().saveEntry(7, "狐假虎威", "他狐假虎威。\n第二行");

        // These are the visible section codes in display order under the default settings; 12 is
        // the pinyin section, as the restart test shows when hiding "pinyin" removes 12.
        assertEquals(Arrays.asList(11, 12, 26, 13, 15, 19, 21, 22, 25, 27),
                FavoriteStore.getInstance().listCodes(true));
        CharSequence text = SpanTextBuilder.ofSections(activity, true).build(entry);
        String plain = text.toString();
        assertTrue(plain.startsWith("狐假虎威\n"));
        assertTrue(plain.contains("【拼音】\n\thú jiǎ hǔ wēi 123"));
        assertTrue(plain.contains("【造句】\n\t他狐假虎威。\n\t第二行"));
        assertTrue(plain.contains("【释义】\n\t狐狸假借老虎的威势"));
        assertTrue(plain.contains("【故事】\n老虎捉住一只狐狸"));
        // No synonyms, antonyms or memo for this idiom: those sections are left out.
        assertFalse(plain.contains("【近义词】"));
        assertFalse(plain.contains("【备忘】"));
        // No line break follows the last section.
        assertFalse(plain.endsWith("\n"));

        boolean speaker = false;
        boolean book = false;
        for (WordSpan span : spans(text, WordSpan.class)) {
            // The speaker span carries the idiom id as its text, here "7", and the browse span
            // carries the source book title; with |= each flag stays set once any span matches.
            speaker |= span.getType().equals("speaker") && span.getText().equals("7");
            book |= span.getType().equals("browse") && span.getText().equals("战国策");
        }
        assertTrue(speaker);
        assertTrue(book);
        // The first line-drawable span is expected to carry the "compose" tag, the block drawn
        // around the saved composition.
        assertEquals("compose", spans(text, LineDrawableSpan.class)[0].getTag());

        // Antonyms become numbered idiom links.
        CharSequence links = SpanTextBuilder.ofTypes(activity, new int[] {22}).build(
                App.getAppComponent().getIdiomRepository().lookupWord(15));
        // Passing only code 22 renders just the antonym section, its single entry prefixed by a
        // circled number and a tab.
        assertEquals("【反义词】\n①\t半途而废", links.toString());
        assertEquals("idiom", spans(links, WordSpan.class)[0].getType());

        // The plain text for sharing numbers every list and keeps the pinyin without the icon.
        String share = ExplanationBuilder.ofTypes(activity, new int[] {11, 12, 13}).build(entry).toString();
        // Unlike the styled build, this text puts a blank line between sections and no tab before
        // body lines.
        assertEquals("狐假虎威\n\n【拼音】\nhú jiǎ hǔ wēi\n\n【释义】\n狐狸假借老虎的威势。比喻依仗别人的势力欺压人。", share);
    }

    @Test
    public void hiddenSectionsStayHiddenAfterARestart() {
        FavoriteStore store = FavoriteStore.getInstance();
        assertTrue(store.isVisible(12));
        // The list is copied and edited, then handed back with setFavorites and written with save;
        // the change reaches the store only through those two calls.
        FavoriteList edited = new FavoriteList(store.getFavorites());
        edited.findById("pinyin").setVisible(false);
        store.setFavorites(edited);
        store.save();

        // Clearing the instance makes the next getInstance read the saved list back, which is how
        // this test models a restart.
        Singletons.clear(FavoriteStore.class, "instance");
        assertFalse(FavoriteStore.getInstance().isVisible(12));
        assertFalse(FavoriteStore.getInstance().listCodes(true).contains(12));
        // listCodes(false) still includes hidden sections, while listCodes(true) leaves them out.
        assertTrue(FavoriteStore.getInstance().listCodes(false).contains(12));

        // Sections are keyed by id; a stored list may give them other names.
        FavoriteStore.getInstance().setFavorites(new com.google.gson.Gson().fromJson(
                "{\"items\": [{\"id\": \"def\", \"name\": \"释义\", \"visible\": true}]}", FavoriteList.class));
        // The stored list gives the section the name 释义, but its id "def" is what maps it to code
        // 13, and it is the only visible section.
        assertEquals(Arrays.asList(13), FavoriteStore.getInstance().listCodes(true));
        Singletons.clear(FavoriteStore.class, "instance");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBlockBackgroundCoversItsOwnLinesAndShowsWithItsTopScrolledOff() {
        TextView view = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
        SpannableString text = new SpannableString("甲\n乙\n丙\n丁");
        ColorDrawable block = new ColorDrawable(Color.YELLOW);
        // A paragraph span over 乙 and 丙, its closing line break included.
        text.setSpan(new LineDrawableSpan(view, block), 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        // A fixed 400-pixel width with an unspecified height lets the text view size itself to its
        // four lines before it is laid out and drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 400, view.getMeasuredHeight());
        Layout layout = view.getLayout();
        Bitmap bitmap = Bitmap.createBitmap(400, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(layout.getLineTop(1), block.getBounds().top);
        assertEquals(layout.getLineBottom(2), block.getBounds().bottom);

        // Scrolled so that 乙 is out of view: the block still shows, from its own top.
        block.setBounds(0, 0, 0, 0);
        view.scrollTo(0, layout.getLineTop(2));
        view.draw(new Canvas(bitmap));
        assertEquals(layout.getLineTop(1), block.getBounds().top);
        assertEquals(layout.getLineBottom(2), block.getBounds().bottom);
    }

    @Test
    public void appliesTheParagraphStyleToThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ParagraphStyle style = ComposeConfig.getInstance().getParagraph();
        style.copyFrom(SchemeManager.getInstance().getScheme("ink"));
        PreviewLayout preview = new PreviewLayout(activity);
        TextView text = new TextView(activity);
        preview.addView(text);
        activity.setContentView(preview);

        TextStyler.apply(activity, style, preview, text, false);
        preview.measure(0, 0);
        // With editing off, the ink scheme's colour, centre alignment and white background show on
        // the page, the text view carries the padding and the preview has none.
        assertEquals(0xFF212121, text.getCurrentTextColor());
        assertEquals(View.TEXT_ALIGNMENT_CENTER, text.getTextAlignment());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) preview.getBackground()).getColor());
        assertTrue(text.getPaddingLeft() > 0);
        assertEquals(0, preview.getPaddingLeft());
        // The frame drawable is expected to be present exactly when the simple frame resource id
        // is non-zero.
        assertEquals(com.calvera.cidian.R.drawable.frame_simple != 0, preview.getFrameDrawable().getFrame() != null);

        // A texture replaces the plain background; editing moves the padding to the page.
        style.setBgTexture("wl07");
        // The same style object is applied again, so only the texture and the editing flag differ
        // from the first call.
        TextStyler.apply(activity, style, preview, text, true);
        assertFalse(preview.getBackground() instanceof ColorDrawable);
        assertEquals(0, text.getPaddingLeft());
        assertTrue(preview.getPaddingLeft() > 0);
    }
}
