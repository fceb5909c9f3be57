/*
 * Converts density-independent pixels to whole screen pixels.
 */
package com.prirerix.dict.utils;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // The result is rounded: 1.5dp at density 2.0 gives 3px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
