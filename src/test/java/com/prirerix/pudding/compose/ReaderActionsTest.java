/*
 * Exercises the reader's actions on a ComposeActivity opened at idiom 15 over ids 2, 15 and 20:
 * toolbar menu items, the help screen's section switches, the format bottom sheet, and the typed
 * WordSpan links in the page text. Before each test the config and favourite stores are cleared
 * and a fresh reader is opened. Every helper follows the same order: act on the fragment, then
 * idle the main looper so that posted transactions, dialogs and started activities exist before
 * anything is asserted. row() forces a fixed measure and layout because view holders only exist
 * once they are laid out.
 */
package com.prirerix.pudding.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.dict.EditActivity;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.HintActivity;
import com.prirerix.pudding.ShareActivity;
import com.prirerix.pudding.compose.config.ComposeConfig;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.span.WordSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testutil.Singletons;

/**
 * The reader's toolbar, its format panel, and the links in its text.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderActionsTest {

    ComposeActivity reader;
    ComposeFragment page;

    @Before
    public void openReader() {
        // The named instances are cleared before the reader is built, so it does not start from a
        // style or favourite list left over by an earlier test.
        Singletons.clear(ComposeConfig.class, "instance");
        Singletons.clear(com.prirerix.pudding.text.favorite.FavoriteStore.class, "instance");
        // The ids are 2, 15 and 20, starting at 15, so adapter position 1 is the current idiom;
        // link() and the help test both read their page from that position.
        reader = ReaderTest.open(15, 2, 15, 20).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up only after idling, so its transaction into the compose
        // container has been committed.
        page = (ComposeFragment) reader.getSupportFragmentManager().findFragmentById(R.id.compose_container);
    }

    private void menu(int id) {
        // The fragment's menu handler is called with the real item from the toolbar's menu, the
        // same item a tap would deliver.
        page.onMenuItemClick(((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(reader).getNextStartedActivity();
    }

    @Test
    public void toolbarTogglesTheFavoriteAndOpensShareHelpAndTheEditor() {
        menu(R.id.action_favorite);
        // The first toggle saves the current id, 15, as a favourite; the second removes it and
        // leaves an empty id array.
        assertEquals(15, App.getHelper().loadFavorites().getIds()[0]);
        menu(R.id.action_favorite);
        assertEquals(0, App.getHelper().loadFavorites().getIds().length);

        menu(R.id.action_share);
        Intent share = nextStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the current id under "idiomId", while the editor below
        // receives it under "id".
        assertEquals(15, share.getIntExtra("idiomId", -1));

        menu(R.id.action_help);
        assertEquals(HintActivity.class.getName(), nextStarted().getComponent().getClassName());

        reader.findViewById(R.id.edit_button).performClick();
        Intent edit = nextStarted();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(15, edit.getIntExtra("id", -1));
    }

    @Test
    public void theHelpScreenHidesASectionAndThePagesFollow() {
        menu(R.id.action_help);
        // Help is started for a result, and its captured intent is used to build a real
        // HintActivity.
        Intent help = shadowOf(reader).getNextStartedActivityForResult().intent;
        HintActivity sections = org.robolectric.Robolectric.buildActivity(HintActivity.class, help).setup().get();
        android.view.ViewGroup list = sections.findViewById(R.id.section_list);
        // The child at index 1 is the pinyin switch; its label is checked first so the test fails
        // plainly if the order of sections changes.
        android.widget.CheckBox pinyin = (android.widget.CheckBox) list.getChildAt(1);
        assertEquals("拼音", pinyin.getText().toString());
        pinyin.setChecked(false);
        sections.onBackPressed();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(sections).getResultCode());

        // The reader receives the result with the same intent, then redraws its pages; position 1
        // must lose the pinyin section and keep the definition section.
        shadowOf(reader).receiveResult(help, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pages = reader.findViewById(R.id.recycler_view);
        // The list is laid out again so that a view holder exists for position 1.
        pages.layout(0, 0, pages.getWidth(), pages.getHeight());
        String text = ((TextView) pages.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.content_text)).getText().toString();
        assertFalse(text.contains("【拼音】"));
        assertTrue(text.contains("【释义】"));
    }

    private Fragment panel(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // Panels are child fragments of the bottom sheet, found by tag once the pending
        // transactions have run.
        return page.getBottomSheet().getChildFragmentManager().findFragmentByTag(tag);
    }

    private static View row(Fragment fragment, int listId, int position) {
        RecyclerView list = fragment.getView().findViewById(listId);
        // An exact 1080 by 4000 size lets rows as far down as positions 7 and 9 be laid out; a row
        // that has not been laid out has no holder, and itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickRow(Fragment fragment, int listId, int position) {
        row(fragment, listId, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void formatPanelChangesReachThePageAndAreSaved() throws Exception {
        menu(R.id.action_setting);
        Fragment format = panel("text_format");
        assertNotNull(format);
        // This is the live style object, so changes made through the panel show up on it without
        // reading the config again.
        ParagraphStyle style = ComposeConfig.getInstance().getParagraph();

        // The row at position 7 holds the alignment buttons; its center button sets the alignment
        // immediately.
        row(format, R.id.fmt_list, 7).findViewById(R.id.center).performClick();
        assertEquals(Layout.Alignment.ALIGN_CENTER, style.getAlignment());

        // The row at position 3 opens the font panel, tagged "font", and that panel's row 2
        // selects serif.
        clickRow(format, R.id.fmt_list, 3);
        Fragment fonts = panel("font");
        clickRow(fonts, R.id.fft_recycler_view, 2);
        assertEquals("serif", style.getFont());

        // Back returns from the font panel to the format list; its row 9 then opens the background
        // panel, whose colour tab sits in its own child container.
        reader.onBackPressed();
        clickRow(panel("text_format"), R.id.fmt_list, 9);
        Fragment background = panel("background");
        Fragment usual = background.getChildFragmentManager().findFragmentById(R.id.bg_tab_container);
        int textColor = style.getTextColorValue();
        ((android.view.ViewGroup) usual.getView().findViewById(R.id.fcu_color_rows_container))
                .getChildAt(2).<android.view.ViewGroup>findViewById(R.id.container).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF0D47A1, style.getBgColorValue());
        assertEquals("", style.getBgTexture());
        assertEquals(textColor, style.getTextColorValue());

        // Back out of the panels: the sheet closes and the style is saved.
        reader.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        reader.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Two backs close the panels and then the sheet; the saved JSON must then hold the centre
        // alignment and the serif font chosen above.
        assertEquals(null, page.getBottomSheet());
        String saved = new String(java.nio.file.Files.readAllBytes(
                com.prirerix.pudding.model.AppContext.getComposeConfigFile().toPath()), "UTF-8");
        assertTrue(saved.contains("\"align\":\"center\""));
        assertTrue(saved.contains("\"font\":\"serif\""));
    }

    /**
     * Returns the first span of the given type in the text at position 1, and fails with the type
     * name if there is none.
     */
    private WordSpan link(String type) {
        RecyclerView pages = reader.findViewById(R.id.recycler_view);
        CharSequence text = ((TextView) pages.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.content_text)).getText();
        for (WordSpan span : ((Spanned) text).getSpans(0, text.length(), WordSpan.class)) {
            if (span.getType().equals(type)) {
                return span;
            }
        }
        throw new AssertionError("no " + type + " link");
    }

    @Test
    public void linksOpenTheQuickLookTheWebSearchOrThePaidReading() {
        // The idiom link opens the quick-look dialog for the linked idiom, 20, rather than the
        // current one; its favourite button saves 20, and its more button opens a new reader at
        // 20.
        page.handleLink(link("idiom"));
        shadowOf(Looper.getMainLooper()).idle();
        IdiomSightDialog look = (IdiomSightDialog) page.getChildFragmentManager().findFragmentByTag("quick_sight");
        assertEquals("半途而废", ((TextView) look.getView().findViewById(R.id.tv_title)).getText().toString());
        look.getView().findViewById(R.id.favoriteButton).performClick();
        assertEquals(20, App.getHelper().loadFavorites().getIds()[0]);
        look.getView().findViewById(R.id.moreButton).performClick();
        Intent more = nextStarted();
        assertEquals(ComposeActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(20, more.getIntExtra("id", -1));

        page.handleLink(link("browse"));
        shadowOf(Looper.getMainLooper()).idle();
        QuickBrowseDialog browse = (QuickBrowseDialog) page.getChildFragmentManager().findFragmentByTag("quick_browse");
        // The browse dialog puts its WebView as the first child of its container; the check looks
        // only at the prefix of the loaded search URL.
        WebView web = (WebView) ((android.view.ViewGroup) browse.getView().findViewById(R.id.container)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://m.baidu.com/s?word="));

        // Reading aloud is paid: unpaid, the purchase prompt shows.
        page.handleLink(link("speaker"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(reader.getString(R.string.buy_text),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aPaidReadingPlaysTheIdiom() {
        // commit() writes the paid flag synchronously, so the flag is already in place when the
        // link is handled.
        reader.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putInt("Paid", 1).commit();
        // The idiom goes into the query percent-encoded (破釜沉舟).
        String url = "http://fyapi.iciba.com/apiv2.php?txt=%E7%A0%B4%E9%87%9C%E6%B2%89%E8%88%9F&to=zh-CN&from=zh-CN&tts=2&trans=0";
        // The media player can only prepare a source it has info for, so exactly this URL is
        // registered, with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Idiom 15 is reloaded after the flag is written, and idling rebuilds the page before its
        // link is looked up.
        page.loadItem(15, 1);
        shadowOf(Looper.getMainLooper()).idle();
        page.handleLink(link("speaker"));
        shadowOf(Looper.getMainLooper()).idle();
        // The player kept for id 15 is playing, and no purchase prompt is showing.
        MediaPlayer player = PronunciationPlayers.getInstance().getPlayer(15);
        assertTrue(player.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
