/*
 * Checks the settings singleton against its JSON file: the defaults of a fresh instance, the
 * fields written by save, and what the licence accessors return for missing, malformed,
 * undecryptable and older-format codes. Clearing the sInstance field before each test means every
 * test gets a new instance, so the third test's instance loads the file written just before it.
 */
package com.prirerix.pudding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvera.cidian.App;
import com.prirerix.pudding.model.AppContext;
import com.prirerix.pudding.setting.Setting;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testutil.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings file and the licence state read from it; no valid activation code exists here.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void freshSettings() {
        Singletons.clear(Setting.class, "sInstance");
    }

    @Test
    public void settingsAreSavedAndNoCodeMeansNotActivated() {
        Setting setting = Setting.instance();
        assertEquals("", setting.getAuthor());
        // With no code stored, the code accessor gives null and the expiry time is zero.
        assertNull(setting.getActivateCode(App.getInstance()));
        assertEquals(0, setting.getActivateExpireTime(App.getInstance()));

        setting.setAuthor("李白");
        setting.setDailyUpgrade(42L);
        setting.save();
        String saved = new String(readSettingFile(), StandardCharsets.UTF_8);
        // Fields are saved under snake_case keys, as setDailyUpgrade(42L) shows by producing
        // "daily_upgrade":42.
        assertEquals(true, saved.contains("\"author\":\"李白\""));
        assertEquals(true, saved.contains("\"daily_upgrade\":42"));
    }

    @Test
    public void invalidCodesGrantNothing() {
        Setting setting = Setting.instance();
        setting.setActivateTime(1000L);
        setting.setActivateCode("not hex");
        // A code that isn't hex gives no code and no expiry, even though an activation time is
        // set.
        assertNull(setting.getActivateCode(App.getInstance()));
        assertEquals(0, setting.getActivateExpireTime(App.getInstance()));

        // Hex that doesn't decrypt under the app's key.
        setting.setActivateCode("00112233445566778899aabbccddeeff");
        assertNull(setting.getActivateCode(App.getInstance()));
        assertEquals(0, setting.getActivateExpireTime(App.getInstance()));
    }

    @Test
    public void aCodeStoredBeforeVersioningGrantsNoTime() throws Exception {
        // The file is written before instance() is called, so the new instance loads this older
        // record, which has an activation time and a short code but nothing more.
        Files.write(AppContext.getSettingFile().toPath(),
                "{\"activate_time\":5000,\"activate_code\":\"abcd\"}".getBytes(StandardCharsets.UTF_8));
        Setting setting = Setting.instance();
        // Such a code is still returned, but not as permanent, and its expiry equals the stored
        // activation time of 5000 with nothing added to it.
        assertEquals(false, setting.getActivateCode(App.getInstance()).isPermanent());
        assertEquals(5000L, setting.getActivateExpireTime(App.getInstance()));
    }

    private static byte[] readSettingFile() {
        try {
            return Files.readAllBytes(AppContext.getSettingFile().toPath());
        } catch (Exception e) {
            // The checked exception is rethrown as an AssertionError, so the test methods that
            // call this need no throws clause.
            throw new AssertionError(e);
        }
    }
}
