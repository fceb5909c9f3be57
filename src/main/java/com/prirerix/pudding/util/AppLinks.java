package com.prirerix.pudding.util;

import android.content.Context;

import com.prirerix.dict.license.ActivationCheck;

/**
 * The app's own address.
 */
public final class AppLinks {
    private AppLinks() {
    }

    /** The app's market address, which also keys the activation codes. */
    public static String getAppUrl(Context context) {
        // Built from the package name, so every application id gets its own address.
        return "market://details?id=" + context.getPackageName();
    }

    /** Whether the optional features (sharing) are offered: the app's one feature switch. */
    public static boolean isFeatureEnabled(Context context, boolean fallback) {
        return ActivationCheck.isFeatureEnabled(context);
    }
}
