/*
 * Feeds WeChat OpenSDK responses to WXPayEntryActivity through an intent made by the SDK's own
 * MMessageActV2 channel, then checks what the entry starts. A pay response is forwarded to
 * PayActivity, whose result text is read. An auth response starts nothing and leaves the entry
 * open.
 */
package com.calvera.cidian.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calvera.cidian.R;
import com.prirerix.dict.alipay.PayActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A pay response delivered to the WeChat callback as the WeChat channel delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCallbackTest {

    /** The intent that the OpenSDK's own channel builds for the app's pay entry. */
    static Intent delivered(BaseResp resp) {
        // The response is written into a bundle along with its command type and a token key.
        // MMessageActV2.send then starts the entry activity by package and class name, the
        // application records that start, and the recorded intent is returned.
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putInt("_wxapi_command_type", resp.getType());
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    static Intent forwarded(BaseResp resp) {
        // Only create() is run, so the entry must handle the response in onCreate for an intent to
        // be recorded.
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, delivered(resp)).create().get();
        return shadowOf(entry).getNextStartedActivity();
    }

    static String shown(Intent intent) {
        PayActivity result = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        return ((TextView) result.findViewById(R.id.pay_result)).getText().toString();
    }

    @Test
    public void aPayResponseOpensItsResult() {
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // ERR_OK opens PayActivity, which shows 支付成功. ERR_USER_CANCEL, which is -2, is passed on
        // as the string extra PAYCODE, and PayActivity then shows 支付失败.
        Intent ok = forwarded(paid);
        assertEquals(PayActivity.class.getName(), ok.getComponent().getClassName());
        assertEquals("支付成功", shown(ok));

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Intent failed = forwarded(cancelled);
        assertEquals("-2", failed.getStringExtra("PAYCODE"));
        assertEquals("支付失败", shown(failed));
    }

    @Test
    public void otherResponsesLeaveTheEntryOpen() {
        // An auth response carries a different type from a pay response; with it, nothing is
        // started and the entry is not finishing.
        SendAuth.Resp auth = new SendAuth.Resp();
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, delivered(auth)).create().get();
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertTrue(!entry.isFinishing());
    }
}
