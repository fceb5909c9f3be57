/*
 * Registers a bare package with Robolectric's package manager and gives it a launcher activity, so
 * a MAIN/LAUNCHER query finds it.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

/** Installs another app on the test device. */
public final class Packages {
    private Packages() {
    }

    /** Installs the package with cls as its launcher activity; returns that activity. */
    public static ComponentName install(String pkg, String cls) {
        org.robolectric.shadows.ShadowPackageManager pm =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(pkg, cls);
        // The PackageInfo lists no activities, so installPackage alone leaves pkg with nothing to
        // launch. Adding cls and its MAIN/LAUNCHER filter is what makes launcher-intent queries
        // resolve to it.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        return launcher;
    }
}
