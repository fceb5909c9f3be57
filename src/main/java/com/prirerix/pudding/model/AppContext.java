package com.prirerix.pudding.model;

import com.calvera.cidian.App;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public final class AppContext {
    private AppContext() {
    }

    /**
     * Creates the folder and its parents on every call. The mkdirs result is not checked, so a
     * folder that could not be made only shows up on the first write.
     */
    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    /** The app's private folder for the pudding stores. */
    public static File getDataDir() {
        // Every file getter below passes through here, so each call touches the file system.
        return dir(App.getInstance().getFilesDir(), "pudding");
    }

    public static File getComposeConfigFile() {
        return new File(getDataDir(), "compose_config.json");
    }

    public static File getSettingFile() {
        return new File(getDataDir(), "setting.json");
    }

    public static File getUserFontsFile() {
        return new File(getDataDir(), "user_fonts.json");
    }

    public static File getScannedFontsFile() {
        return new File(getDataDir(), "scanned_fonts.json");
    }

    /** An imported font's copy, under its stored family name. */
    public static File getFontFile(String family) {
        // The family name is used as the file name as it stands. The fonts folder is made on
        // demand.
        return new File(dir(getDataDir(), "fonts"), family);
    }

    /** Where upgrade information is kept. */
    public static File getUpgradeDir() {
        return dir(getDataDir(), "upgrade");
    }

    /** The latest version information fetched from the upgrade server. */
    public static File getVersionFile() {
        return new File(getUpgradeDir(), "latest_version.json");
    }

    /** Where downloaded upgrade packages go (shared through the FileProvider). */
    public static File getDownloadDir() {
        // getExternalFilesDir returns null when shared storage is unavailable. The folder then
        // lives in internal storage, so its location can differ between calls.
        File external = App.getInstance().getExternalFilesDir(null);
        return dir(external != null ? external : App.getInstance().getFilesDir(), "download");
    }

    /** The author's picture on share cards. */
    public static File getAvatarFile() {
        return new File(getDataDir(), "avatar.jpg");
    }

    /** Where share images are written (shared through the FileProvider). */
    public static File getShareDirectory() {
        // Falls back to internal storage in the same way as getDownloadDir.
        File external = App.getInstance().getExternalFilesDir(null);
        return dir(external != null ? external : App.getInstance().getFilesDir(), "share");
    }

    /** The image that a share intent hands on, overwritten by each share. */
    public static File getShareImageFile() {
        return new File(getShareDirectory(), "share_image.jpg");
    }

    public static File getDatabaseFile() {
        return new File(getDataDir(), "compose.db");
    }
}
