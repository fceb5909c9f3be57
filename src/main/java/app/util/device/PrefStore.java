package app.util.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small preferences (one SharedPreferences file).
 */
public final class PrefStore {
    private PrefStore() {
    }

    private static SharedPreferences prefs(Context context) {
        // Every key lives in this one private file, so renaming a key or the file loses the value
        // saved under it.
        return context.getSharedPreferences("pref_store", Context.MODE_PRIVATE);
    }

    /** The search filter: all, begin, inside or end, as the search screen numbers them. */
    public static int getFilterType(Context context) {
        // Defaults to 0 when never set.
        return prefs(context).getInt("filter_type", 0);
    }

    public static void setFilterType(Context context, int type) {
        // apply updates the in-memory value at once and writes the file in the background, so the
        // next read sees it.
        prefs(context).edit().putInt("filter_type", type).apply();
    }

    /** When the quiz last added its daily question (ms; 0 for never). */
    public static long getDailyBlankIdiom(Context context) {
        return prefs(context).getLong("daily_blank_idiom", 0);
    }

    public static void setDailyBlankIdiom(Context context, long time) {
        prefs(context).edit().putLong("daily_blank_idiom", time).apply();
    }

    /** Whether the quiz list hides the questions already passed (1) or not (0). */
    public static int getBlankFilter(Context context) {
        return prefs(context).getInt("blank_filter", 0);
    }

    public static void setBlankFilter(Context context, int filter) {
        prefs(context).edit().putInt("blank_filter", filter).apply();
    }

    /** When the home screen last showed the daily quiz reminder (ms; 0 for never). */
    public static long getDailyBlankCheck(Context context) {
        return prefs(context).getLong("daily_blank_check", 0);
    }

    public static void setDailyBlankCheck(Context context, long time) {
        prefs(context).edit().putLong("daily_blank_check", time).apply();
    }

    /** The language: 0 the device's, 1 simplified, 2 traditional Chinese. */
    public static int getLang(Context context) {
        // Defaults to 0, the device's language.
        return prefs(context).getInt("lang", 0);
    }

    public static void setLang(Context context, int lang) {
        prefs(context).edit().putInt("lang", lang).apply();
    }

    /** The live wallpaper's blur type. */
    public static int getBlurType(Context context) {
        return prefs(context).getInt("blur_type", 0);
    }

    public static void setBlurType(Context context, int type) {
        prefs(context).edit().putInt("blur_type", type).apply();
    }

    /** The live wallpaper's blur level (0-100). */
    public static int getBlurWallpaper(Context context) {
        // Defaults to 0; the setter does not check the range.
        return prefs(context).getInt("blur_wallpaper", 0);
    }

    public static void setBlurWallpaper(Context context, int level) {
        prefs(context).edit().putInt("blur_wallpaper", level).apply();
    }
}
