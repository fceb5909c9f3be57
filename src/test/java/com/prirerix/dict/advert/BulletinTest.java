/*
 * Covers the daily card in the bottom sheet of TestBottomSheetActivity and each card class it can
 * show. BulletinScheduler maps a timestamp to a card fragment by weekday and decides when a day
 * has passed. The tests build timestamps with day() and compare the class it returns with what the
 * screen adds under the tag bulletin. The card tests host one fragment in a plain activity and
 * follow its clicks to the intent started, the clipboard, the toast, or the comment markets stored
 * in Setting. Packages.install makes an app appear installed, which decides whether the rating
 * card is offered and what the share button does.
 */
package com.prirerix.dict.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvera.cidian.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prirerix.dict.AdvertActivity;
import com.prirerix.dict.test.TestBottomSheetActivity;
import com.prirerix.pudding.setting.Setting;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testutil.Packages;
import testutil.Singletons;

/**
 * The daily bulletin card of the bottom-sheet test screen and the cards it picks from.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletinTest {

    /**
     * Package name used both to make a market appear installed and to check the package of the
     * market intent.
     */
    static final String MARKET = "com.tencent.android.qqdownloader";

    @Before
    public void freshSettings() {
        // Fresh Setting and FileProvider cache for each test, so stored comment markets and
        // shared-file paths do not carry over.
        Singletons.clear(Setting.class, "sInstance");
        Singletons.clearMap(androidx.core.content.FileProvider.class, "sCache");
    }

    static AppCompatActivity show(Fragment card) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        return host;
    }

    /**
     * Calendar months count from zero, so month 11 is the twelfth month; hour and minute are set
     * to 10:00 while seconds and milliseconds stay at the current values. In that month the 12th,
     * 13th, 14th and 16th fall on a Saturday, Sunday, Monday and Wednesday.
     */
    static long day(int month, int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, month, date, 10, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void theBottomSheetShowsTodaysCardOnceADay() {
        ActivityController<TestBottomSheetActivity> controller =
                Robolectric.buildActivity(TestBottomSheetActivity.class).setup();
        TestBottomSheetActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment card = screen.getSupportFragmentManager().findFragmentByTag("bulletin");
        // The expected class comes from the scheduler for the current time, so the check holds on
        // whichever weekday the test runs.
        Class<?> expected = new BulletinScheduler(screen, null, null)
                .fragmentForDate(System.currentTimeMillis()).getClass();
        assertEquals(expected, card.getClass());
        // The card's view is placed directly in content_view.
        assertEquals(R.id.content_view, ((View) card.getView().getParent()).getId());

        // The toggle collapses the sheet through an animation, so a second of looper time passes
        // before the state is read.
        screen.findViewById(R.id.toggle_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.from(screen.findViewById(R.id.contain_view)).getState());

        // Back on screen the same day: the card is not replaced.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(card, screen.getSupportFragmentManager().findFragmentByTag("bulletin"));
        // Two times one day apart, with the later passed first, count as an elapsed interval.
        assertTrue(new BulletinScheduler(screen, null, null).isIntervalElapsed(day(11, 14), day(11, 13)));
    }

    @Test
    public void theCardFollowsTheWeekday() {
        BulletinScheduler scheduler = new BulletinScheduler(
                Robolectric.buildActivity(AppCompatActivity.class).get(), null, null);
        // The Sunday gives ShareAppFragment, the Monday AdvertFragment, and the Saturday
        // WeChatShareFragment.
        assertEquals(ShareAppFragment.class, scheduler.fragmentForDate(day(11, 13)).getClass());
        assertEquals(AdvertFragment.class, scheduler.fragmentForDate(day(11, 14)).getClass());
        assertEquals(WeChatShareFragment.class, scheduler.fragmentForDate(day(11, 12)).getClass());
        // Wednesday asks for a rating only where a market to rate in is installed.
        assertEquals(AdvertFragment.class, scheduler.fragmentForDate(day(11, 16)).getClass());
        // Once the market package is installed, the same Wednesday gives the rating card; without
        // it, AdvertFragment is shown instead.
        Packages.install(MARKET, "com.tencent.android.qqdownloader.Main");
        assertEquals(MarketCommentFragment.class, scheduler.fragmentForDate(day(11, 16)).getClass());
    }

    @Test
    public void aRatingOpensTheMarketAndIsNotAskedAgainThatDay() {
        Packages.install(MARKET, "com.tencent.android.qqdownloader.Main");
        AppCompatActivity host = show(new MarketCommentFragment());
        // Tapping the icon opens the store page for the app's id in the installed market and
        // records that market in Setting, which turns shouldPromptComment false.
        host.findViewById(R.id.IconView).performClick();
        Intent market = shadowOf(host).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.calvera.cidian"), market.getData());
        assertEquals(MARKET, market.getPackage());
        assertFalse(MarketCommentFragment.shouldPromptComment(host));
        assertTrue(Setting.instance().getCommentMarkets().contains(MARKET));
    }

    @Test
    public void theAdvertCardOpensMembershipAndSharesThroughWeChat() {
        AppCompatActivity host = show(new AdvertFragment());
        // The advert view starts the membership screen.
        host.findViewById(R.id.AdvertView).performClick();
        assertEquals(AdvertActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Without WeChat nothing happens; with it, it opens and the advert text is on the clipboard.
        host.findViewById(R.id.ShareButton).performClick();
        // With the chat app's package absent, the share button starts no activity.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        Packages.install("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // Once the package is installed, the share button launches it, copies the advert text to
        // the clipboard and shows a toast.
        host.findViewById(R.id.ShareButton).performClick();
        assertEquals("com.tencent.mm", shadowOf(host).getNextStartedActivity().getComponent().getPackageName());
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(host.getString(R.string.advert_copy_wechat_advert),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(host.getString(R.string.advert_this_is_wechat_advert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingTheAppSendsTheQrCode() {
        AppCompatActivity host = show(new ShareAppFragment());
        View shareAll = host.findViewById(R.id.ShareAllButton);
        assertEquals(View.VISIBLE, shareAll.getVisibility());
        shareAll.performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().endsWith("share_image.jpg"));
    }
}
