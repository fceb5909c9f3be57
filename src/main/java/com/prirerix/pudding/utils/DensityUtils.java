package com.prirerix.pudding.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Density conversions.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static float dpToPx(float dp) {
        // A density of 0 means it has not been read yet.
        if (density == 0) {
            init();
        }
        return dp * density;
    }

    private static float density;

    /** Reads the display density (dpToPx does it on first use). */
    public static void init() {
        // System resources reflect the device display, not any configuration the activity
        // overrides.
        density = Resources.getSystem().getDisplayMetrics().density;
    }

    /** A dimension attribute of the context's theme, in pixels (0 when absent). */
    public static int getAttrPixels(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // Rounds to whole pixels, and a non-zero size never rounds to 0.
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    /** The display's width, in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The height of the activity's whole window, in pixels. */
    public static int getScreenHeight(Activity activity) {
        // Returns 0 until the window has been laid out.
        return activity.getWindow().getDecorView().getRootView().getHeight();
    }

    /** How far down the window is visible, in pixels: less than the screen height under a keyboard. */
    public static int getVisibleHeight(Activity activity) {
        android.graphics.Rect frame = new android.graphics.Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The bottom edge, not the height, so a status bar at the top does not reduce it.
        return frame.bottom;
    }

    /** The height of one line of body text, in pixels. */
    public static int getLineHeight(Activity activity) {
        // A default TextView in the activity's theme. The result is never below 1.
        return Math.max(1, new TextView(activity).getLineHeight());
    }
}
