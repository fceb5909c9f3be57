/*
 * Tests the LobbyActivity home screen under Robolectric, mostly by clicking a view and checking
 * which activity intent it started. The @Before step calls testutil.Servers, writes a fixed device
 * id into system settings and resets three singletons, so saved compositions, settings and upgrade
 * state do not carry over between tests. Most tests reach the home through
 * StartTest.homeAfterPrompts. They then check the card stack, the count badges, the top buttons,
 * the upgrade download, the back-key sequence with its launcher badge broadcast, and the extras
 * that send the home on to another screen at start.
 */
package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.util.device.PrefStore;

import com.calvera.cidian.App;
import com.calvera.cidian.BlankIdiomActivity;
import com.calvera.cidian.GuessActivity;
import com.calvera.cidian.R;
import com.calvera.cidian.SettingActivity;
import com.calvera.cidian.SlideActivity;
import com.loopeer.cardstack.CardStackView;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.upgrade.UpgradeManager;
import com.prirerix.pudding.setting.Setting;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import testutil.Await;
import testutil.Servers;
import testutil.Singletons;

/**
 * The home screen: each card opens its screen, the badges count, the top buttons, the launcher
 * badge and the extras that reopen the home at a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    @Before
    public void freshState() {
        Servers.get();
        // Gives the device a fixed ANDROID_ID value, so any code reading it sees the same value on
        // every run.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        // Nulls each named static field, so the next getInstance() of that class starts fresh.
        Singletons.clear(ComposeManager.class, "instance");
        Singletons.clear(Setting.class, "sInstance");
        Singletons.clear(UpgradeManager.class, "instance");
    }

    static List<CardStackView.ViewHolder> cards(LobbyActivity lobby) {
        // Returns the card stack's view holders in card order, so index i lines up with screens[i]
        // in eachCardOpensItsScreen.
        return ((CardStackView) lobby.findViewById(R.id.lobby_list)).getViewHolders();
    }

    static Intent opened(LobbyActivity lobby, View view) {
        // Skips what the home asked for before (such as the permission request).
        while (shadowOf(lobby).getNextStartedActivity() != null) {
        }
        // Emptying the queue first ensures that the intent returned below is the one this click
        // caused, not an older one.
        view.performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the intent out, and the test waits until the
        // shadow reports a started activity.
        Await.until(() -> (started[0] = shadowOf(lobby).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void eachCardOpensItsScreen() throws Exception {
        LobbyActivity lobby = StartTest.homeAfterPrompts(1);
        // Thirteen cards in order. The four category cards share one activity and differ only in
        // the "type" extra.
        Class<?>[] screens = {BlankIdiomActivity.class, AdvertActivity.class,
                CategoryIdiomActivity.class, CategoryIdiomActivity.class, CategoryIdiomActivity.class,
                CategoryIdiomActivity.class, RandomIdiomActivity.class, SlideActivity.class,
                StoryIdiomActivity.class, GuessActivity.class, SnippetActivity.class,
                FavoriteIdiomActivity.class, RecentIdiomActivity.class};
        String[] sorts = {null, null, "Category", "Pinyin", "Stroke", "Count"};
        List<CardStackView.ViewHolder> cards = cards(lobby);
        for (int i = 0; i < screens.length; i++) {
            Intent screen = opened(lobby, cards.get(i).itemView.findViewById(R.id.card_main));
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            // Only the first six cards are checked for the extra. For the first two, null means
            // the intent carries no type.
            if (i < sorts.length) {
                assertEquals(sorts[i], screen.getStringExtra("type"));
            }
        }
    }

    @Test
    public void badgesCountCompositionsFavoritesAndRecentsAndTheBlankCardUntilOpened() throws Exception {
        App.getAppComponent().getFavoriteList().add(1, "一马当先");
        App.getAppComponent().getFavoriteList().add(2, "狐假虎威");
        App.getAppComponent().getHistoryList().add(3, "画蛇添足");
        ComposeManager.getInstance().saveEntry(7, "狐假虎威", "他狐假虎威。");
        LobbyActivity lobby = StartTest.homeAfterPrompts(1);
        List<CardStackView.ViewHolder> cards = cards(lobby);
        // Card 2, a category card, hides its count. Cards 10 to 12 show one composition, two
        // favorites and one recent, matching the entries added above.
        TextView category = cards.get(2).itemView.findViewById(R.id.theme_count_text);
        assertEquals(View.INVISIBLE, category.getVisibility());
        String[] counts = {"1", "2", "1"};
        for (int i = 0; i < counts.length; i++) {
            TextView count = cards.get(10 + i).itemView.findViewById(R.id.theme_count_text);
            assertEquals(View.VISIBLE, count.getVisibility());
            assertEquals(counts[i], count.getText().toString());
        }

        // Nothing practised yet: the blank card invites with 1 until it is opened today.
        TextView blank = cards.get(0).itemView.findViewById(R.id.badge_text);
        assertEquals("1", blank.getText().toString());
        assertEquals(View.VISIBLE, blank.getVisibility());
        opened(lobby, cards.get(0).itemView.findViewById(R.id.card_main));
        // A second LobbyActivity is built instead of resuming the first, so its blank card reads
        // the visit that opening the card stored.
        LobbyActivity again = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        blank = cards(again).get(0).itemView.findViewById(R.id.badge_text);
        assertEquals(View.INVISIBLE, blank.getVisibility());
    }

    @Test
    public void theTopButtonsOpenSearchHistorySettingsAndTheUpgrade() throws Exception {
        // On Wi-Fi the home checks for an upgrade once a day.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before the home is built, so the upgrade check sees it
        // when the home starts.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LobbyActivity lobby = StartTest.homeAfterPrompts(1);
        assertEquals(SearchIdiomActivity.class.getName(),
                opened(lobby, lobby.findViewById(R.id.file_top_search)).getComponent().getClassName());
        assertEquals(HistoryIdiomActivity.class.getName(),
                opened(lobby, lobby.findViewById(R.id.setup_item_1)).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(),
                opened(lobby, lobby.findViewById(R.id.setup_item_2)).getComponent().getClassName());

        // The upgrade server stand-in offers 1.1: the icon shows, and a click downloads it.
        View upgrade = lobby.findViewById(R.id.file_top_upgrade);
        // The icon becomes visible only once the check has answered, so the test waits for it
        // instead of asserting at once.
        Await.until(() -> upgrade.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        org.robolectric.shadows.ShadowDownloadManager downloads =
                shadowOf((DownloadManager) lobby.getSystemService(Context.DOWNLOAD_SERVICE));
        // The click hands the download to the system DownloadManager. Its shadow counts enqueued
        // requests, expected to reach exactly one.
        Await.until(() -> downloads.getRequestCount() == 1);
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void leavingTheHomeSetsTheLauncherBadge() throws Exception {
        // A launcher that takes badge broadcasts.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers a receiver for the badge action with the package manager, so the home finds
        // something to send the count to.
        pm.addReceiverIfNotPresent(launcher);
        pm.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        LobbyActivity lobby = StartTest.homeAfterPrompts(1);
        // The back key folds the open daily sheet first; two more presses leave the home.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(lobby.findViewById(R.id.bottom_sheet));
        // Tapping the header expands the sheet. The first back press must only collapse it and
        // show no toast, so it does not count toward leaving.
        lobby.findViewById(R.id.sheet_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        lobby.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertNull(ShadowToast.getLatestToast());
        lobby.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // No looper idle runs between these two presses, so they arrive back to back.
        lobby.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(lobby.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is taken as the badge update. Besides its count, it names
        // SplashFirst as the class the badge is for.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        // Nothing practised yet counts as one to do.
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        assertEquals(SplashFirst.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void extrasReopenTheHomeAtSettingsOrTheBlankIdiom() {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), LobbyActivity.class);
        // With the extra "activity" set to "setting", the home starts SettingActivity at once, and
        // it is the first activity started.
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class, home.putExtra("activity", "setting")).setup().get();
        assertEquals(SettingActivity.class.getName(), shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());

        // The same Intent object is reused, and putExtra replaces the "activity" value with
        // "blank_idiom".
        lobby = Robolectric.buildActivity(LobbyActivity.class, home.putExtra("activity", "blank_idiom")).setup().get();
        Intent blank = shadowOf(lobby).getNextStartedActivity();
        assertEquals(BlankIdiomActivity.class.getName(), blank.getComponent().getClassName());
        // Opening the blank idiom counts as today's visit (the card's badge reads it).
        assertTrue(PrefStore.getDailyBlankCheck(lobby) > 0);
    }
}
