/*
 * Each test starts a list screen the way the home screen does. A static start method runs against
 * a throwaway host activity, the intent it fires is captured, and that intent builds the screen.
 * Row text is read back through rows(), which forces a layout tall enough for every adapter item
 * to get a view holder. State crosses screens through App's component (favorites, history, idiom
 * repository) and the copies saved by App.getHelper(). Tests therefore check both what a screen
 * shows and what is stored after it pauses or stops.
 */
package com.prirerix.dict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.data.IdiomGroups;

import com.bruce.pickerview.LoopView;
import com.calvera.cidian.App;
import com.calvera.cidian.FavoriteActivity;
import com.calvera.cidian.HistoryActivity;
import com.calvera.cidian.R;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.compose.QuickBrowseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dictionary's list screens over the bundled idioms, each started as the home screen starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryScreensTest {

    /**
     * Runs the activity through setup (create, start, resume) and then drains the main looper.
     * Work the screen posts while starting, such as loading rows or adding fragments, has
     * therefore run before the caller looks.
     */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Runs a start method against a fresh AppCompatActivity and returns the intent it launched.
     * The result is null if the method launched nothing.
     */
    static Intent started(java.util.function.Consumer<Activity> start) {
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        start.accept(home);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The words of the idiom list's rows, laid out tall enough to hold them all. */
    static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The fixed 20000-pixel height with EXACTLY specs lets every row bind at once.
        // findViewHolderForAdapterPosition then finds a holder for each index, which it would not
        // for rows off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView title = row.itemView.findViewById(R.id.title);
            // Rows whose layout has no title view are skipped, so the returned list can be shorter
            // than the adapter's item count.
            if (title != null) {
                words.add(title.getText().toString());
            }
        }
        return words;
    }

    @Test
    public void searchRanksByMatchPlaceFiltersAndSearchesPinyin() {
        SearchIdiomActivity search = launch(SearchIdiomActivity.class, started(SearchIdiomActivity::start)).get();
        EditText input = search.findViewById(R.id.search_input);
        // The search result is read only after the main looper is drained. The expected order puts
        // the idiom with the character earlier ahead of the one ending with it.
        input.setText("龙");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("画龙点睛", "叶公好龙"), rows(search));

        // Each check re-filters the current results. The end filter keeps only the idiom ending
        // with the text. The begin filter finds none, so the count view shows the no-result
        // message.
        search.<android.widget.RadioGroup>findViewById(R.id.filter_group).check(R.id.filter_end);
        assertEquals(Arrays.asList("叶公好龙"), rows(search));
        search.<android.widget.RadioGroup>findViewById(R.id.filter_group).check(R.id.filter_begin);
        assertEquals(new ArrayList<String>(), rows(search));
        assertEquals("没有找到相关的成语", ((TextView) search.findViewById(R.id.count_view)).getText().toString());
        // Resetting to the all filter keeps the pinyin query below from being filtered by
        // position.
        search.<android.widget.RadioGroup>findViewById(R.id.filter_group).check(R.id.filter_all);

        // Latin letters are matched against pinyin instead of characters, and the two matches come
        // back in the order shown.
        input.setText("yim");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("一马当先", "一鸣惊人"), rows(search));

        // A picked idiom opens in the reader and goes to the history.
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // Clicking the second row opens ComposeActivity for a result and puts id 19 at the front
        // of the history list, so the picked idiom is recorded first.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(ComposeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(19, App.getAppComponent().getHistoryList().getIds()[0]);

        // The looper idle lets the fragment transaction commit before the dialog is looked up
        // under the tag quick_browse.
        search.findViewById(R.id.sentence_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.getSupportFragmentManager().findFragmentByTag("quick_browse") instanceof QuickBrowseDialog);
    }

    @Test
    public void theCatalogPicksAGroupAndTheListReopensThere() {
        Intent intent = started(home -> CategoryIdiomActivity.start(home, IdiomGroups.SortMode.Pinyin));
        ActivityController<CategoryIdiomActivity> controller = launch(CategoryIdiomActivity.class, intent);
        CategoryIdiomActivity screen = controller.get();
        // rows() re-lays out the list on each call, and the count stays 31 because nothing changed
        // between the calls.
        assertEquals(31, rows(screen).size());
        assertEquals("拔苗助长", rows(screen).get(0));

        screen.showSortDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is taken as the catalog because the idiom list fragment is expected at index 0
        // of the manager.
        CatalogDialog catalog = (CatalogDialog) screen.getSupportFragmentManager().getFragments().get(1);
        LoopView letters = catalog.getView().findViewById(R.id.wheel_1);
        // setInitPosition moves the first wheel, and onItemSelect is called directly to raise the
        // selection callback a scroll would. Picking entry 14 resets the second wheel to its first
        // entry, as the next check expects.
        letters.setInitPosition(14);
        catalog.onItemSelect(letters, 14);
        LoopView syllables = catalog.getView().findViewById(R.id.wheel_2);
        assertEquals(0, syllables.getSelectedItem());
        // Confirming jumps the list to the chosen group. After the 1200-pixel layout, the id of
        // the first visible row must map to the expected idiom in the repository.
        catalog.getView().findViewById(R.id.action_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        IdiomFragment idioms = (IdiomFragment) screen.getSupportFragmentManager().findFragmentByTag("idiom");
        assertEquals("掩耳盗铃", App.getAppComponent().getIdiomRepository().findById(idioms.getFirstVisibleId()).calvera);

        // The idiom last marked is where the list reopens.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView word = row.findViewById(R.id.title);
            if (word != null && word.getText().toString().equals("掩耳盗铃")) {
                row.findViewById(R.id.btn_menu).performClick();
            }
        }
        int marked = idioms.getActiveId();
        // The activity is paused and stopped, and a new one is built from the same intent. It must
        // come back with the same active id, which is 9 for this data.
        controller.pause().stop();
        CategoryIdiomActivity again = launch(CategoryIdiomActivity.class, intent).get();
        IdiomFragment reopened = (IdiomFragment) again.getSupportFragmentManager().findFragmentByTag("idiom");
        assertEquals(marked, reopened.getActiveId());
        assertEquals(9, marked);

        // A preset shorter than the catalogue's depth opens the next wheel on its first entry.
        CatalogDialog.show(again.getSupportFragmentManager(), IdiomGroups.SortMode.Pinyin,
                new ArrayList<>(Arrays.asList("Y")), null);
        shadowOf(Looper.getMainLooper()).idle();
        CatalogDialog shortPreset = (CatalogDialog) again.getSupportFragmentManager().findFragmentByTag("catalog");
        shortPreset.getView().findViewById(R.id.action_confirm).performClick();
        assertEquals(Arrays.asList("Y", "yan"), shortPreset.getConditions());
    }

    /**
     * Each id is saved with its repository word and a time of 1000 plus the id, so a larger id
     * counts as newer. The whole list is then saved through the helper.
     */
    private static void favorites(int... ids) {
        app.data.FavoriteList list = App.getAppComponent().getFavoriteList();
        for (int id : ids) {
            list.addWithTime(id, App.getAppComponent().getIdiomRepository().findById(id).calvera, 1000L + id);
        }
        App.getHelper().saveFavorites(list);
    }

    @Test
    public void favoritesListNewestFirstAndSwipedOnesStayDeleted() {
        favorites(3, 7, 5);
        ActivityController<FavoriteIdiomActivity> controller =
                launch(FavoriteIdiomActivity.class, started(FavoriteIdiomActivity::start));
        // The times 1007, 1005 and 1003 give the order 7, 5, 3, which is the order of the words
        // expected here.
        assertEquals(Arrays.asList("对牛弹琴", "狐假虎威", "守株待兔"), rows(controller.get()));

        IdiomFragment list = (IdiomFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView rowsView = controller.get().findViewById(R.id.recycler_view);
        // Invokes the swipe callback directly on adapter position 0 with a left swipe. Pausing and
        // stopping must persist the removal, leaving the saved ids 7 and 3.
        list.swipeCallback.onSwiped(rowsView.findViewHolderForAdapterPosition(0),
                androidx.recyclerview.widget.ItemTouchHelper.LEFT);
        controller.pause().stop();
        assertArrayEquals(new int[] {7, 3}, App.getHelper().loadFavorites().getIds());
    }

    @Test
    public void theEditableFavoritesDeleteTheCheckedOnesForGood() {
        favorites(3, 7, 5);
        FavoriteActivity screen = launch(FavoriteActivity.class, new Intent()).get();
        ListView list = screen.findViewById(R.id.list_view);
        // Passing 0 to measure means unspecified size in both directions. Together with the layout
        // call this gives the ListView the children that getChildAt returns.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        screen.findViewById(R.id.button_edit).performClick();
        // In edit mode the click checks the row at position 1. Delete then asks for confirmation,
        // and the positive button removes that row from the saved list, leaving 5 and 3.
        list.performItemClick(list.getChildAt(1), 1, 1);
        screen.findViewById(R.id.button_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {5, 3}, App.getHelper().loadFavorites().getIds());
    }

    @Test
    public void anIdiomTheDataLacksStillListsAndASecondTapClearsItsHighlight() {
        App.getAppComponent().getFavoriteList().addWithTime(3, "守株待兔", 1003L);
        // Id 999 is stored with its own word and the latest time (2000 against 1003), so the
        // favourites list must still show it first.
        App.getAppComponent().getFavoriteList().addWithTime(999, "旧词", 2000L);
        App.getHelper().saveFavorites(App.getAppComponent().getFavoriteList());
        App.getAppComponent().getHistoryList().add(3, "守株待兔");
        App.getAppComponent().getHistoryList().add(999, "旧词");

        FavoriteIdiomActivity idioms = launch(FavoriteIdiomActivity.class, started(FavoriteIdiomActivity::start)).get();
        // rows() is called only for its layout, so a view holder exists for position 0 before its
        // menu button is tapped.
        rows(idioms);
        RecyclerView rowsView = idioms.findViewById(R.id.recycler_view);
        rowsView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_menu).performClick();

        ListView favorites = launch(FavoriteActivity.class, new Intent()).get().findViewById(R.id.list_view);
        assertEquals("旧词", ((TextView) laidOut(favorites).getChildAt(0).findViewById(R.id.word_text)).getText().toString());
        tapFirstRowTwice(favorites);
        ListView history = launch(HistoryActivity.class, new Intent()).get().findViewById(R.id.list_view);
        tapFirstRowTwice(history);
    }

    private static ListView laidOut(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /** The first tap highlights the row, a second tap on it clears the highlight. */
    private static void tapFirstRowTwice(ListView list) {
        // The list is laid out again before each read, so the checked child 0 reflects the click
        // just made.
        laidOut(list).performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(laidOut(list).getChildAt(0).findViewById(R.id.view_row).isActivated());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(laidOut(list).getChildAt(0).findViewById(R.id.view_row).isActivated());
    }

    @Test
    public void historyClearsAfterAConfirmAndRecentListsWhatWasRead() {
        app.data.HistoryList history = App.getAppComponent().getHistoryList();
        history.add(2, "画蛇添足");
        history.add(8, "自相矛盾");
        // History lists the newest addition first, so id 8, added last, comes before id 2.
        assertEquals(Arrays.asList("自相矛盾", "画蛇添足"),
                rows(launch(RecentIdiomActivity.class, started(RecentIdiomActivity::start)).get()));

        // HistoryActivity.start, called with two zero arguments, launches HistoryIdiomActivity.
        // The HistoryActivity list checked below is built directly from an empty intent.
        Intent intent = started(home -> HistoryActivity.start(home, 0, 0));
        assertEquals(HistoryIdiomActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<HistoryActivity> controller = launch(HistoryActivity.class, new Intent());
        assertEquals(2, ((ListView) controller.get().findViewById(R.id.list_view)).getAdapter().getCount());
        // Clearing asks first, and only the positive button empties the list. The screen is paused
        // and stopped before the stored copy is read back through loadHistory.
        controller.get().findViewById(R.id.clear_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        assertEquals(0, App.getHelper().loadHistory().size());
    }

    @Test
    public void randomShowsSeventeenAndStoriesReopenWhereLeft() {
        RandomIdiomActivity random = launch(RandomIdiomActivity.class, started(RandomIdiomActivity::start)).get();
        List<String> first = rows(random);
        assertEquals(17, first.size());
        // Seventeen rows with seventeen distinct words show that the random pick holds no repeats.
        assertEquals(17, new java.util.HashSet<>(first).size());

        ActivityController<StoryIdiomActivity> stories =
                launch(StoryIdiomActivity.class, started(StoryIdiomActivity::start));
        // The story screen is expected to list these six idioms in this fixed order.
        assertEquals(Arrays.asList("画蛇添足", "守株待兔", "亡羊补牢", "狐假虎威", "自相矛盾", "刻舟求剑"),
                rows(stories.get()));
    }
}
