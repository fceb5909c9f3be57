/*
 * First launch screen: asks for consent to the privacy policy and user agreement, and records the
 * ad decision for the install channel. The userTag preference counts accepted consents. While it
 * is 0, a dialog that ignores keys and outside touches is shown; accepting it initialises the ad
 * and analytics SDKs, saves the incremented tag and moves on to SplashActivity. With a nonzero
 * tag, the activity forwards to SplashActivity at once. Separately, NetworkClient.checkShowAd sets
 * the ConfigManager mode and, when ads are allowed, stores iTag 5, which SplashActivity reads.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prirerix.dict.utils.AppChannel;
import com.prirerix.dict.utils.ConfigManager;
import com.prirerix.dict.utils.NetworkClient;
import com.qq.e.comm.managers.GDTADManager;
import com.umeng.commonsdk.UMConfigure;

public class SplashFirst extends Activity {
	/**
	 * Static copy of the stored consent count, reloaded on each onCreate; the accept button
	 * increments it before writing it back.
	 */
	public static int userTag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_first);

		SharedPreferences prefs = this.getSharedPreferences("first_pref",
				MODE_PRIVATE);
		userTag = prefs.getInt("userTag", 0);

		prefs.edit();

		final String mychannel = AppChannel.getChannelId(this);
		NetworkClient.checkShowAd(mychannel, new NetworkClient.Callback<Boolean>() {
			@Override
			public void onResult(Boolean showAd) {
				// When ads are allowed, mode 5 and iTag 5 are stored. When they are refused, only
				// the mode is set to 0, so an iTag saved earlier stays as it was.
				if (showAd) {
					ConfigManager.getInstance().setMode(5);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("iTag", 5);
					editor.apply();
				} else {
					ConfigManager.getInstance().setMode(0);
				}

			}
		});
		final Intent intent = new Intent();
		intent.setClass(SplashFirst.this, SplashActivity.class);
		if (userTag == 0) {

			final Dialog infoDialog = new InfoDialog(this);
			infoDialog.setCanceledOnTouchOutside(false);
			// The key listener consumes every key, including Back, so the dialog can only be
			// closed through its buttons.
			infoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
			infoDialog.show();

			TextView info = infoDialog.findViewById(R.id.inner_info);

			// Each link string becomes one clickable span over its whole length, opening Info with
			// key yinsi or yonghu. The LinkMovementMethod set below is what makes the spans
			// respond to taps.
			SpannableString privacyLink = new SpannableString(getString(R.string.yinsi));
			SpannableString agreementLink = new SpannableString(getString(R.string.yonghu));


			privacyLink.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(SplashFirst.this, Info.class);
					intent.putExtra("key", "yinsi");
					startActivity(intent);
				}
			}, 0, privacyLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			agreementLink.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(SplashFirst.this, Info.class);
					intent.putExtra("key", "yonghu");
					startActivity(intent);
				}
			}, 0, agreementLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


			// The message is built in order: info, privacy link, info2, agreement link, info3.
			info.setText(R.string.info);
			info.append(privacyLink);
			info.append(getString(R.string.info2));
			info.append(agreementLink);
			info.append(getString(R.string.info3));
			info.setMovementMethod(LinkMovementMethod.getInstance());


			Button check = (Button) (infoDialog.findViewById(R.id.check));
			Button deny = (Button) (infoDialog.findViewById(R.id.deny));
			check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The SDKs are initialised only after acceptance, before the tag is saved and
					// SplashActivity starts.
					GDTADManager.getInstance().initWith(SplashFirst.this, "YOUR_GDT_APP_ID");
					userTag++;
					SharedPreferences.Editor editor = SplashFirst.this.getSharedPreferences("first_pref", MODE_PRIVATE).edit();
					editor.putInt("userTag", userTag);
					editor.apply();

					UMConfigure.init(SplashFirst.this, UMConfigure.DEVICE_TYPE_PHONE, null);
					startActivity(new Intent(SplashFirst.this, SplashActivity.class));
					infoDialog.dismiss();
					SplashFirst.this.finish();
				}
			});
			deny.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refusing finishes the activity without saving, so the dialog appears again
					// on the next launch.
					SplashFirst.this.finish();
				}
			});
		}

		prefs.getInt("iTag", 0);
		// Users who have already accepted skip the dialog; the intent built above already targets
		// SplashActivity.
		if (userTag != 0) {
			intent.setClass(this, SplashActivity.class);
			this.startActivity(intent);
			this.finish();
		}
	}

}
