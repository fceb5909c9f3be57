package com.calvera.cidian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.prirerix.dict.alipay.PayActivity;

import d.h.b.a.b.a;
import d.h.b.a.b.b;
import d.h.b.a.f.c_2;
import d.h.b.a.f.d_2;
import d.h.b.a.f.f_2;

/**
 * Receives the callback for an intent handed over by the api object created in onCreate. Responses
 * go to a(b); requests go to a(a), which ignores them.
 */
public class WXPayEntryActivity extends Activity implements d_2 {

    private c_2 api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	api = f_2.a(this, "YOUR_WECHAT_APP_ID");
        api.a(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() pointing at the newest intent, because this activity can be reused for
		// a later response.
		setIntent(intent);
        api.a(intent, this);
	}
    //支付完成回调
	@Override
	public void a(b resp) {
		// Only responses whose a() is 5 are handled. Any other response leaves this activity open.
		if(resp.a() == 5){
			if(resp.a == 0){
				Intent intent = new Intent(this, PayActivity.class);
				// PAYCODE carries resp.a as a decimal string, so this branch always sends "0".
				intent.putExtra("PAYCODE", "" + resp.a);
				startActivity(intent);
				finish();
			}else{
				Log.e("java", "onResp: " + resp.a);
				Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, PayActivity.class);
				intent.putExtra("PAYCODE", "" + resp.a);
				startActivity(intent);
			}
			// Both branches close this activity after starting PayActivity.
			finish();
		}
	}

	@Override
	public void a(a req) {
		
	}
}
