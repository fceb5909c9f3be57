package app.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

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
        long diff = startOfDay(now).getTimeInMillis() - startOfDay(then).getTimeInMillis();
        return (int) Math.round(diff / 86400000.0);
    }

    public static boolean isToday(long time) {
        return daysBetween(Calendar.getInstance(), time) == 0;
    }

    public static boolean hasReadStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static Calendar startOfDay(Calendar source) {
        Calendar day = (Calendar) source.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
