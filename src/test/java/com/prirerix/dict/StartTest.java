/*
 * Walks the app's start path under Robolectric. SplashFirst shows a consent dialog; accepting
 * stores userTag 1 in the first_pref preferences and starts SplashActivity, which after its
 * preload starts LobbyActivity with its card stack. Refusing finishes the first screen with
 * nothing started. The helpers seed first_pref with consent already given and a prompt count in
 * iTag, build the home screen, and wait until the ad mode in ConfigManager settles at 0. Tests
 * then force a mode and use the count to check the paywall in front of the slideshow card and the
 * two ways the back key behaves.
 */
package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.calvera.cidian.R;
import com.loopeer.cardstack.CardStackView;
import com.prirerix.dict.utils.ConfigManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testutil.Servers;
import testutil.Await;

/**
 * The app from its launcher: consent on first run, the splash with its preload, then the home cards.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startServers() {
        // Servers.get() brings up the local servers that the splash and home screen call.
        Servers.get();
        // A device has an id; Robolectric's has none until it is set.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @Test
    public void aFirstRunGoesFromConsentThroughTheSplashToTheHomeCards() throws Exception {
        SplashFirst first = Robolectric.buildActivity(SplashFirst.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Accepting consent both records userTag 1 and starts the splash, checked below in that
        // order.
        consent.findViewById(R.id.check).performClick();
        Intent splashIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertEquals(1, first.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getInt("userTag", 0));

        // The splash moves on only after work that finishes off the test thread, so Await.until
        // polls for the next started activity; peek leaves it in place for the assert.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        Intent[] lobbyIntent = new Intent[1];
        Await.until(() -> (lobbyIntent[0] = shadowOf(splash).peekNextStartedActivity()) != null);
        assertEquals(LobbyActivity.class.getName(), lobbyIntent[0].getComponent().getClassName());

        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class, lobbyIntent[0]).setup().get();
        // Idling lets posted work fill the card stack, which is expected to hold 13 card holders.
        shadowOf(Looper.getMainLooper()).idle();
        CardStackView cards = lobby.findViewById(R.id.lobby_list);
        assertEquals(13, cards.getViewHolders().size());
    }

    @Test
    public void refusingConsentClosesTheApp() {
        SplashFirst first = Robolectric.buildActivity(SplashFirst.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.deny).performClick();
        assertTrue(first.isFinishing());
        // Denying leaves userTag at its default of 0, so consent is still unrecorded.
        assertEquals(null, shadowOf(first).getNextStartedActivity());
        assertEquals(0, RuntimeEnvironment.getApplication()
                .getSharedPreferences("first_pref", Context.MODE_PRIVATE).getInt("userTag", 0));
    }

    @Test
    public void theHomeAsksForConsentWhenNoneWasGiven() {
        // Built directly with first_pref empty, the home screen shows the same consent dialog,
        // whose text begins with the two string resources joined.
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView text = consent.findViewById(R.id.inner_info);
        assertTrue(text.getText().toString().startsWith(lobby.getString(R.string.info_str_1) + lobby.getString(R.string.info_link_1)));
        consent.findViewById(R.id.check).performClick();
        assertFalse(consent.isShowing());
        assertEquals(1, lobby.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getInt("userTag", 0));
    }

    static LobbyActivity homeAfterPrompts(int prompts) {
        // commit writes synchronously, so both values are in place before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
                .putInt("userTag", 1).putInt("iTag", prompts).commit();
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        // The ad switch (the stand-in says no ads) answers on start.
        ConfigManager.getInstance().setMode(-1);
        Await.until(() -> ConfigManager.getInstance().getMode() == 0);
        return lobby;
    }

    static void openSlideCard(LobbyActivity lobby) {
        CardStackView cards = lobby.findViewById(R.id.lobby_list);
        // The holder at index 7 is the slideshow card, and its card_main view takes the click.
        cards.getViewHolders().get(7).itemView.findViewById(R.id.card_main).performClick();
    }

    @Test
    public void theSlideshowIsBehindThePaywallAfterFourPrompts() throws Exception {
        // With ads on (the mode the app sets when the ad switch says yes), an unpaid device (the
        // billing stand-in's answer) meets the payment dialog after four prompts.
        LobbyActivity lobby = homeAfterPrompts(4);
        // Mode 5 is forced only after the wait, so the earlier answer cannot overwrite it.
        ConfigManager.getInstance().setMode(5);
        openSlideCard(lobby);
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog pay = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        // Drains every started intent and checks that none targets SlideActivity, so the payment
        // dialog took the place of the slideshow.
        for (Intent started; (started = shadowOf(lobby).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null
                    || !started.getComponent().getClassName().endsWith("SlideActivity"));
        }

        // Before that, the slideshow opens.
        LobbyActivity early = homeAfterPrompts(1);
        openSlideCard(early);
        String[] opened = new String[1];
        // Intents without a component are skipped, and the wait ends once SlideActivity has been
        // started.
        Await.until(() -> {
            Intent started = shadowOf(early).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                opened[0] = started.getComponent().getClassName();
            }
            return com.calvera.cidian.SlideActivity.class.getName().equals(opened[0]);
        });
        assertEquals(com.calvera.cidian.SlideActivity.class.getName(), opened[0]);
    }

    @Test
    public void backAsksToConfirmOrExitsOnASecondPress() throws Exception {
        // Early on, a second back within 1.5 s leaves the home screen.
        LobbyActivity early = homeAfterPrompts(1);
        // One ACTION_DOWN event is reused for both presses, and onKeyDown is called directly
        // instead of dispatching through the window.
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK);
        early.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        // The first press only shows the toast and keeps the screen open.
        assertEquals("再次点击返回键退出", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!early.isFinishing());
        early.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertTrue(early.isFinishing());

        // After four prompts the exit dialog asks first; cancel keeps the app open.
        LobbyActivity later = homeAfterPrompts(4);
        later.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        // exitDialog is read straight off the activity, since it is the dialog this press opens.
        Dialog exit = later.exitDialog;
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.button_cancel1).performClick();
        assertTrue(!exit.isShowing());
        assertTrue(!later.isFinishing());
    }
}
