package com.calvera.cidian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.prirerix.dict.alipay.PayActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives the callback for an intent handed over by the api object created in onCreate. Responses
 * go to onResp; requests go to onReq, which ignores them.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() pointing at the newest intent, because this activity can be reused for
		// a later response.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
    //支付完成回调
	@Override
	public void onResp(BaseResp resp) {
		// Only responses whose getType() is 5 are handled. Any other response leaves this activity open.
		if(resp.getType() == 5){
			if(resp.errCode == 0){
				Intent intent = new Intent(this, PayActivity.class);
				// PAYCODE carries resp.errCode as a decimal string, so this branch always sends "0".
				intent.putExtra("PAYCODE", "" + resp.errCode);
				startActivity(intent);
				finish();
			}else{
				Log.e("java", "onResp: " + resp.errCode);
				Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, PayActivity.class);
				intent.putExtra("PAYCODE", "" + resp.errCode);
				startActivity(intent);
			}
			// Both branches close this activity after starting PayActivity.
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		
	}
}
