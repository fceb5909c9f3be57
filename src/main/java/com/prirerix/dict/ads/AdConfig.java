package com.prirerix.dict.ads;

import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * Ad settings shared by the splash and the exit dialog: when enabled, app-download ads ask the user
 * through downloadConfirmListener before downloading.
 */
public final class AdConfig {
    private AdConfig() {
    }

    /**
     * Starts off. It is a plain static field, so a change reaches every later read.
     */
    public static boolean enabled = false;

    public static DownloadConfirmListener downloadConfirmListener = new DownloadConfirmListener() {
    };
}
