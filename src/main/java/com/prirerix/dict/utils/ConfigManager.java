/*
 * A process-wide singleton holding an integer mode, which starts at 4. A static helper derives a
 * device id as the MD5 hex of the Android ID.
 */
package com.prirerix.dict.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class ConfigManager
{
    private static final ConfigManager instance = new ConfigManager();

    public void setEnabled(boolean enabled)
    {

    }

    public static String getDeviceId(Context context)
    {
        String device_id = null;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Md5Utils.md5 calls getBytes on this value, so a null ID ends in a NullPointerException.
        String android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        device_id = Md5Utils.md5(android_id);

        return device_id;
    }

    public static ConfigManager getInstance()
    {
        return instance;
    }

    private int mode = 4;

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }
}
