package app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;


import androidx.core.content.ContextCompat;

import com.calvera.cidian.LiveWallpaper;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Date and device helpers shared by the screens.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /**
     * Whole calendar days from the day of time (ms) to the day of now; negative when time is later.
     */
    public static int daysBetween(Calendar now, long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Both times are moved to midnight first, so only the calendar day counts: 23:59 one day
        // to 00:01 the next is 1.
        long diff = startOfDay(now).getTimeInMillis() - startOfDay(then).getTimeInMillis();
        // Rounding absorbs days of 23 or 25 hours around clock changes: 23 hours gives 0.958,
        // which rounds to 1 (86400000 ms in a day).
        return (int) Math.round(diff / 86400000.0);
    }

    public static boolean isToday(long time) {
        return daysBetween(Calendar.getInstance(), time) == 0;
    }

    public static boolean hasReadStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns 0 when this package can't be found.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Opens this app's page in the given market app; false when it can't be opened. */
    public static boolean openMarketWithStore(Context context, String marketPackage) {
        // setPackage limits the page to that market app, so false also means that market isn't
        // installed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setPackage(marketPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The installed app's launcher icon, or null when the app isn't installed. */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Starts the app's launcher activity; false when it has none or isn't installed. */
    public static boolean launchAppByPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** The activities that can take the intent. */
    public static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /** Starts the action on the uri; false when no app takes it. */
    public static boolean openUri(Context context, String action, Uri uri) {
        try {
            context.startActivity(new Intent(action, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Whether this app's live wallpaper is on screen somewhere (its engine runs in this process). */
    public static boolean isLiveWallpaperRunning(Context context) {
        // Counts only the engines running in this process.
        return LiveWallpaper.engines > 0;
    }

    /** Whether the live wallpaper's component is switched on. */
    public static boolean isLiveWallpaperEnabled(Context context) {
        // Only the explicit ENABLED state counts; a component left in its default state reads as
        // false here.
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, LiveWallpaper.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /** Starts the app again at the given screen, in a fresh task. */
    public static void restartApp(Context context, Class<?> start) {
        Intent intent = new Intent(context, start);
        // CLEAR_TASK with NEW_TASK drops the current task, so back does not return to the old
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Hands the APK to the system installer through the app's FileProvider. */
    public static void installApk(Context context, File apk) {
        Uri uri = FileProviderUtils.getFileUri(context, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content uri; NEW_TASK allows a non-activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Points the intent at the chosen app's activity; false when that app can't take the intent.
     */
    public static boolean isResolvedBy(Activity activity, ResolveInfo app, Intent intent) {
        // The intent is changed even when false is returned.
        intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    /** Sets a background drawable without losing the view's padding. */
    public static void setBackgroundKeepPadding(View view, int drawableRes) {
        // Setting a background can replace the view's padding with the drawable's, so the padding
        // is saved first and put back after.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(drawableRes);
        view.setPadding(left, top, right, bottom);
    }

    /** "今天", "昨天", or the date, for a time in ms. */
    public static CharSequence getDateLabel(Context context, long time) {
        int days = daysBetween(Calendar.getInstance(), time);
        // A future time (negative days) and anything older than yesterday fall through to the
        // date.
        if (days == 0) {
            return context.getString(com.calvera.cidian.R.string.label_today);
        }
        if (days == 1) {
            return context.getString(com.calvera.cidian.R.string.label_yesterday);
        }
        // Uses the default locale and time zone, for example "2020-01-31".
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time));
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void clearFullScreen(Activity activity) {
        activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The status bar's height in pixels (0 when the system doesn't say). */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system has no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static Calendar startOfDay(Calendar source) {
        // A clone, so the caller's calendar is left unchanged and its time zone is kept.
        Calendar day = (Calendar) source.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
