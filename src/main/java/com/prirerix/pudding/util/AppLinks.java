package com.prirerix.pudding.util;

import android.content.Context;

/**
 * The app's own address.
 */
public final class AppLinks {
    private AppLinks() {
    }

    /** The app's market address, which also keys the activation codes. */
    public static String getAppUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }
}
