/*
 * Reads the CSAD_ID meta-data entry from the app's manifest and turns each dot into an underscore
 * to form a channel id. It falls back to a fixed default only when the package can't be found. A
 * static block also creates a Handler when the class loads.
 */
package com.prirerix.dict.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public abstract class AppChannel
{
    public static String getChannelId(Context context)
    {
        String channelId = "com_miniapp_zhougongjiemeng_baidu";

        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            channelId = appInfo.metaData.getString("CSAD_ID");
            // replaceAll takes a regex, so the dot is escaped. For example, "a.b.c" becomes
            // "a_b_c".
            channelId = channelId.replaceAll("\\.", "_");

        }
        catch (PackageManager.NameNotFoundException e)
        {

        }

        return channelId;
    }

    // 测试用的 Handler
    static
    {
        // A no-argument Handler binds to the looper of the thread that loads this class. If that
        // thread has no looper, construction throws a RuntimeException.
        new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                String str = msg.what == 0 ? "tttttt000000000000" : "tttttt1111111111";

                Log.e("得到读取的内容",str);
            }
        };
    }
}
