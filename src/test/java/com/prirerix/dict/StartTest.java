package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.calvera.cidian.R;
import com.loopeer.cardstack.CardStackView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testutil.Servers;

/**
 * The app from its launcher: consent on first run, the splash with its preload, then the home cards.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startServers() {
        Servers.get();
        // A device has an id; Robolectric's has none until it is set.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aFirstRunGoesFromConsentThroughTheSplashToTheHomeCards() throws Exception {
        SplashFirst first = Robolectric.buildActivity(SplashFirst.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.check).performClick();
        Intent splashIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertEquals(1, first.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getInt("userTag", 0));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        Intent[] lobbyIntent = new Intent[1];
        await(() -> (lobbyIntent[0] = shadowOf(splash).peekNextStartedActivity()) != null);
        assertEquals(LobbyActivity.class.getName(), lobbyIntent[0].getComponent().getClassName());

        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class, lobbyIntent[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CardStackView cards = lobby.findViewById(R.id.lobby_list);
        assertEquals(13, cards.getViewHolders().size());
    }

    @Test
    public void refusingConsentClosesTheApp() {
        SplashFirst first = Robolectric.buildActivity(SplashFirst.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.deny).performClick();
        assertTrue(first.isFinishing());
        assertEquals(null, shadowOf(first).getNextStartedActivity());
        assertEquals(0, RuntimeEnvironment.getApplication()
                .getSharedPreferences("first_pref", Context.MODE_PRIVATE).getInt("userTag", 0));
    }
}
