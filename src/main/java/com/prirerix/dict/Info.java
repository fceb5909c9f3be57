/*
 * Shows one of two HTML pages from the app's assets in a WebView, with the page title in a text
 * view and a button that finishes the activity. The "key" extra chooses the page: null, empty or
 * "yinsi" loads privacy.html, any other value loads useragreement.html.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;


public class Info extends Activity  {

	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.prirerix.dict.R.layout.activity_info);

		WebView webView = findViewById(com.prirerix.dict.R.id.webview);
		titleView = findViewById(com.prirerix.dict.R.id.title);
		Button btn = findViewById(com.prirerix.dict.R.id.close);
		Intent intent = getIntent();
		final String type = intent.getStringExtra("key");

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Logs only the fixed text "TITLE=", without the title itself.
				Log.d("ANDROID_LAB", "TITLE=" );
				// The header takes each title the page reports, replacing the layout's text.
				titleView.setText(title);
			}
	    });
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link followed is loaded again in this same WebView before the default
				// result is returned.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		if(type == null || type.length()==0 || type.equals("yinsi")){
			webView.loadUrl("file:////android_asset/privacy.html");
		}else {
			webView.loadUrl("file:////android_asset/useragreement.html");
		}


		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
