/*
 * Checks the settings screen and the screens reached from it under Robolectric. Each settings row
 * is clicked and the activity it starts is read from the recorded intent; the open-source page is
 * shown in place and closed with Back; a language choice is confirmed and the home screen is
 * rebuilt from the intent it sends. Further tests switch on the live wallpaper component and pick
 * a blur type, clear the saved activation code from the debug screen, and pick each option of the
 * wallpaper tap dialog to see which screen it opens and with which extras.
 */
package com.calvera.cidian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.util.device.PrefStore;

import com.prirerix.dict.AdvertActivity;
import com.prirerix.dict.DebugActivity;
import com.prirerix.dict.LobbyActivity;
import com.prirerix.dict.OpenSourceFragment;
import com.prirerix.dict.VoyageActivity;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.setting.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Servers;
import testutil.Singletons;

/**
 * The settings screen and the screens it opens: language, live wallpaper, debug tools; and the
 * wallpaper's tap options.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Builds the settings screen from the intent that SettingActivity.start records on a bare home
     * activity.
     */
    static SettingActivity settings() {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingActivity.start(home);
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the given row and returns the class name of the activity it started. Each call
     * consumes the next recorded intent, so rows are checked one at a time.
     */
    static String opened(SettingActivity screen, int row) {
        screen.findViewById(row).performClick();
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsOpenEachEntry() {
        SettingActivity screen = settings();
        assertEquals(LanguageActivity.class.getName(), opened(screen, R.id.setting_language));
        assertEquals(LiveActivity.class.getName(), opened(screen, R.id.setting_live));
        assertEquals(AdvertActivity.class.getName(), opened(screen, R.id.setting_member));
        assertEquals(VoyageActivity.class.getName(), opened(screen, R.id.setting_voyage));
        assertEquals(DebugActivity.class.getName(), opened(screen, R.id.setting_debug));
        screen.findViewById(R.id.setting_open_source).performClick();
        // The open-source page is added by a fragment transaction, so the looper is idled to let
        // it commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.setting_page) instanceof OpenSourceFragment);
        // The page covers the list until Back closes it.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.setting_page).getVisibility());
        // Back closes the page rather than the activity; idling again lets that change settle
        // before visibility is read.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.setting_page).getVisibility());
    }

    /** Chooses a language (0 device, 1 simplified, 2 traditional) and opens the home it reopens. */
    static LobbyActivity chooseLanguage(int lang) {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        // List positions count header views, so the choice is offset by them: with one header,
        // lang 2 checks position 3.
        list.setItemChecked(lang + list.getHeaderViewsCount(), true);
        screen.findViewById(R.id.button_confirm).performClick();
        // Confirming stores the choice and starts the home screen with the extra activity set to
        // setting. The home is built from that intent so the caller can read it in the new
        // language.
        assertEquals(lang, PrefStore.getLang(screen));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(LobbyActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("setting", home.getStringExtra("activity"));
        return Robolectric.buildActivity(LobbyActivity.class, home).setup().get();
    }

    @Test
    public void aNewLanguageIsSavedAndTheHomeReopensInIt() {
        // Servers.get() is called and a fixed value is stored under ANDROID_ID before any home
        // screen is built, as the quiz tests do before each test.
        Servers.get();
        android.provider.Settings.System.putString(App.getInstance().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
        // Traditional (2) is chosen first and checked both on the rebuilt home and through the
        // application's own resources. Switching back to simplified (1) must then change the same
        // label again.
        assertEquals("設置", ((TextView) chooseLanguage(2).findViewById(R.id.setup_item_2)).getText().toString());
        assertEquals("設置", App.getInstance().getString(R.string.label_setup));
        assertEquals("设置", ((TextView) chooseLanguage(1).findViewById(R.id.setup_item_2)).getText().toString());
    }

    @Test
    public void theLiveWallpaperIsSwitchedOnAndItsBlurKept() {
        LiveActivity screen = Robolectric.buildActivity(LiveActivity.class).setup().get();
        ComponentName wallpaper = new ComponentName(screen, LiveWallpaper.class);
        ToggleButton toggle = screen.findViewById(R.id.toggle);
        assertFalse(toggle.isChecked());
        // Clicking the toggle enables the wallpaper service component in the package manager and
        // shows the idle status.
        toggle.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                screen.getPackageManager().getComponentEnabledSetting(wallpaper));
        assertEquals(screen.getString(R.string.live_status_idle),
                ((TextView) screen.findViewById(R.id.status_text)).getText().toString());

        screen.findViewById(R.id.btn_setup).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The setup button opens the live wallpaper chooser by action rather than by class.
        assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", chooser.getAction());

        screen.findViewById(R.id.btn_blur).performClick();
        BlurActivity blur = Robolectric.buildActivity(BlurActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The blur screen's list is the first child of its content view. Clicking position 3 saves
        // blur type 3, so positions map to types one for one here.
        ListView types = (ListView) ((android.view.ViewGroup) blur.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(types).performItemClick(3);
        assertEquals(3, PrefStore.getBlurType(screen));
    }

    @Test
    public void theDebugToolsClearTheActivation() {
        // Setting keeps a static instance. Clearing sInstance makes instance() build a new one, so
        // a code set by earlier tests does not carry over.
        Singletons.clear(Setting.class, "sInstance");
        Setting.instance().setActivateCode("code");
        DebugActivity screen = Robolectric.buildActivity(DebugActivity.class).setup().get();
        screen.findViewById(R.id.clear_activation).performClick();
        assertEquals("", Setting.instance().getActivateCode());
    }

    /**
     * Launches the wallpaper options with a title, id 2 and the ids 1 to 3, picks the given option
     * from the dialog shown on start, and returns the intent that choice started. Each call builds
     * fresh activities.
     */
    static Intent chosen(int option) {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WallpaperActivity.launch(home, "一马当先", 2, new int[]{1, 2, 3});
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options.getListView()).performItemClick(option);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aWallpaperTapOffersTheReaderOrTheSlideshowAtThatIdiom() {
        // Option 0 opens the compose screen. Option 1 opens the slideshow with last_id 2 and the
        // same id array.
        assertEquals(ComposeActivity.class.getName(), chosen(0).getComponent().getClassName());
        Intent slides = chosen(1);
        assertEquals(SlideActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(2, slides.getIntExtra("last_id", -1));
        assertArrayEquals(new int[]{1, 2, 3}, slides.getIntArrayExtra("array"));
    }
}
