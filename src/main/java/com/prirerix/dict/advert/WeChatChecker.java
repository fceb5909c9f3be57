/*
 * Tries to launch a fixed package. Only if the launch succeeds does it copy an advert text to the
 * clipboard and show a long toast about it, and it returns whether the launch happened.
 */
package com.prirerix.dict.advert;

import android.content.Context;
import android.widget.Toast;

import app.utils.AppUtils;
import app.utils.ClipboardUtils;

import com.prirerix.dict.R;

public class WeChatChecker {

    /**
     * 启动微信客户端，成功后复制广告文本并提示。
     * @param context 上下文。
     * @return 是否已启动微信客户端。
     */
    public static final boolean warnIfWeChatInstalled(Context context) {
        boolean lauched = AppUtils.launchAppByPackage(context, "com.tencent.mm");
        if (lauched) {
            ClipboardUtils.copyToClipboard(context, context.getString(R.string.advert_copy_wechat_advert));
            Toast.makeText(context, R.string.advert_this_is_wechat_advert, Toast.LENGTH_LONG).show();
        }
        return lauched;
    }

}
