package com.prirerix.pudding.utils;

import android.content.res.Resources;

/**
 * Density conversions.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
