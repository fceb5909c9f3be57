/*
 * Exercises NetworkClient and UpgradeManager against the local HTTP servers that Servers.get()
 * starts. Callbacks can arrive on other threads, so results are handed over through a blocking
 * queue and read with a ten-second timeout. The purchase test reads the unpaid answer, marks the
 * device paid on the server and reads again, then restores the flag in a finally block so later
 * tests still see an unpaid device. The upgrade tests fetch the served version, then rewrite the
 * cached version file and drop the UpgradeManager instance, which varies the level colour and
 * urgency and steers the click path between download, install and market.
 */
package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.utils.JsonUtils;

import com.calvera.cidian.App;
import com.calvera.cidian.AppSettings;
import com.prirerix.dict.upgrade.UpgradeManager;
import com.prirerix.dict.upgrade.VersionInfo;
import com.prirerix.dict.utils.ConfigManager;
import com.prirerix.dict.utils.NetworkClient;
import com.prirerix.pudding.model.AppContext;
import com.prirerix.pudding.setting.Setting;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import testutil.Servers;
import testutil.Singletons;

/**
 * The network client against the billing and ad stand-ins, and the upgrade check against the
 * upgrade server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndUpgradeTest {

    @Before
    public void freshState() {
        // Called first so the servers are up before any client call; the resets after it keep
        // Setting, the FileProvider cache and UpgradeManager from carrying state between tests.
        Servers.get();
        Singletons.clear(Setting.class, "sInstance");
        Singletons.clearMap(androidx.core.content.FileProvider.class, "sCache");
        Singletons.clear(UpgradeManager.class, "instance");
    }

    private static <T> T await(BlockingQueue<Object> results) throws InterruptedException {
        // poll returns null after ten seconds with nothing queued, so a callback that never fires
        // shows up as a null result instead of a hung test.
        Object result = results.poll(10, TimeUnit.SECONDS);
        @SuppressWarnings("unchecked")
        T value = (T) (result == Boolean.class ? null : result);
        return value;
    }

    @Test
    public void purchaseCheckAnswersUnpaidUntilTheDeviceIsMarkedPaid() throws Exception {
        // Robolectric leaves ANDROID_ID unset, so a fixed value is stored before the device id is
        // read from ConfigManager.
        Settings.System.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String device = ConfigManager.getDeviceId(App.getInstance());
        final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);

        // The response is read as a Map; status 201 marks the unpaid case, and the two prices are
        // expected in AppSettings once the call has answered.
        NetworkClient.checkPurchase(device, response -> results.add(response == null ? Boolean.class : response));
        Map unpaid = await(results);
        assertEquals("201", unpaid.get("status"));
        assertEquals("6.00", AppSettings.getInstance().firstValue);
        assertEquals("12.00", AppSettings.getInstance().secondValue);

        // The server's paid flag is kept per device id; resetting it in finally means a failing
        // assert here cannot leave this device paid for later tests.
        Servers.get().setPaid(device, true);
        try {
            NetworkClient.checkPurchase(device, response -> results.add(response == null ? Boolean.class : response));
            Map paid = await(results);
            assertEquals("200", paid.get("status"));
        } finally {
            Servers.get().setPaid(device, false);
        }

        // checkShowAd passes its answer straight to results::add, so the queue is polled directly,
        // and Boolean.FALSE is the no-ads answer.
        NetworkClient.checkShowAd(NetworkClient.getChannelId(App.getInstance()), results::add);
        assertEquals(Boolean.FALSE, results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void upgradeIsOfferedFromTheServedVersionWithItsLevel() throws Exception {
        // A fresh instance reports no update until checkUpgrade has run.
        UpgradeManager upgrade = UpgradeManager.getInstance();
        assertFalse(upgrade.hasUpdate());
        // checkUpgrade returns an Observable and blockingFirst waits for the first VersionInfo;
        // the check also writes the version file and a positive daily-upgrade value to Setting.
        VersionInfo info = upgrade.checkUpgrade(true).blockingFirst();
        assertEquals(2, info.code);
        assertEquals("1.1", info.version);
        assertTrue(AppContext.getVersionFile().exists());
        assertTrue(Setting.instance().getDailyUpgrade() > 0);
        assertTrue(upgrade.hasUpdate());
        assertNotEquals(Color.WHITE, upgrade.getLevelColor());
        // Checked today already: without mustCheck, no second check.
        assertEquals(null, upgrade.checkUpgrade(false));

        // The level rises with the days since the release; an unreadable date keeps it as sent.
        info.level = 3;
        info.date = "soon";
        JsonUtils.writeJsonToFile(info, AppContext.getVersionFile());
        // Clearing the instance after rewriting the file makes the next getInstance start from the
        // rewritten level and date rather than the values the old instance held.
        Singletons.clear(UpgradeManager.class, "instance");
        assertEquals(0xfff98b01, UpgradeManager.getInstance().getLevelColor());
        assertFalse(UpgradeManager.getInstance().isUrgent());

        // Level 0 with this date is expected to give red and an urgent update.
        info.level = 0;
        info.date = "20991231";
        JsonUtils.writeJsonToFile(info, AppContext.getVersionFile());
        Singletons.clear(UpgradeManager.class, "instance");
        assertEquals(Color.RED, UpgradeManager.getInstance().getLevelColor());
        assertTrue(UpgradeManager.getInstance().isUrgent());
    }

    @Test
    public void upgradeClickUsesTheMarketThenACheckedPackageThenADownload() throws Exception {
        // The anchor is a view attached to a real activity, handed to onUpgradeClick as its
        // starting point.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        // Fetching once fills the version file, so the later clicks know version 1.1 and its
        // download URL.
        UpgradeManager.getInstance().checkUpgrade(true).blockingFirst();

        // No market, no package yet: the package is downloaded.
        Singletons.clear(UpgradeManager.class, "instance");
        // With no file in the download directory and no market app, the click queues exactly one
        // DownloadManager request, whose id is kept in Setting.
        UpgradeManager.getInstance().onUpgradeClick(anchor);
        // The request is only queued after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(Setting.instance().getDownloadId());
        assertEquals("http://downloads.example/idiom/release/cidian-1.1.apk", shadowOf(request).getUri().toString());

        // A downloaded package whose MD5 matches is installed.
        File apk = new File(AppContext.getDownloadDir(), "成语词典_1.1.apk");
        // The same bytes the server serves are copied under the name the manager looks for, so the
        // MD5 check passes and an install intent with the package-archive type is started.
        Files.copy(new File("stubs/server/upgrade/release/cidian-1.1.apk").toPath(), apk.toPath());
        UpgradeManager.getInstance().onUpgradeClick(anchor);
        Intent install = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // With the named market installed, the market opens instead.
        PackageInfo market = new PackageInfo();
        market.packageName = "com.example.market";
        // Once this package is known to the package manager, the click opens its store page for
        // the app's own id, ahead of the downloaded file.
        shadowOf(App.getInstance().getPackageManager()).installPackage(market);
        UpgradeManager.getInstance().onUpgradeClick(anchor);
        Intent open = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("com.example.market", open.getPackage());
        assertEquals("market://details?id=com.calvera.cidian", open.getDataString());
    }
}
