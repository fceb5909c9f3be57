/*
 * Chooses the upgrade base path. The debug path is used only when the debug setting is on and the
 * server address setting equals 1; every other case gets the release path.
 */
package com.prirerix.dict.server;

import com.prirerix.pudding.setting.Setting;

public class ServerConfig
{
    static int getServerAddress2()
    {
        return Setting.instance().getServerAddress();
    }

    public static final String getBaseUrl()
    {
        boolean debug = isDebug2() && getServerAddress2() == 1;
        return debug ? "http://downloads.example/idiom/debug/" : "http://downloads.example/idiom/release/";
    }

    static boolean isDebug2()
    {
        return Setting.instance().isDebug();
    }
}
