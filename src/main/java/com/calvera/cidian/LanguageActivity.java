/*
 * Offers three language choices (device default, simplified Chinese and traditional Chinese) and
 * stores the pick as an index in PrefStore. When the resulting locale differs from the current
 * one, it restarts from the lobby and resets the app component.
 */
package com.calvera.cidian;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirerix.dict.LobbyActivity;

import app.util.device.PrefStore;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

	ListView listView;
	View backButton;
	View confirmButton;

	public static void start(Activity activity) {
		start(activity, R.anim.push_right_in, R.anim.push_right_out);
	}

	public static void start(Activity activity, int enterAnim, int exitAnim) {
		Intent intent = new Intent(activity, LanguageActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	void openLobby() {
		Intent intent = new Intent(this, LobbyActivity.class);
		// CLEAR_TOP with NEW_TASK brings the lobby to the front and drops activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("activity", "setting");
		startActivity(intent);
	}

	void applyLanguage() {
		Configuration config = getResources().getConfiguration();
		Locale old = config.locale;

		// The header divider takes position 0, so rows 1 to 3 map to indexes 0 to 2. With nothing
		// checked the position is -1, giving -2, which saves nothing and leaves Locale.CHINA.
		int index = listView.getCheckedItemPosition()
				- listView.getHeaderViewsCount();
		if (index >= 0 && index <= 2)
			PrefStore.setLang(this, index);

		Locale lang = Locale.CHINA;
		lang = (index == 0 ? Locale.getDefault() : lang);
		lang = (index == 1 ? Locale.CHINA : lang);
		lang = (index == 2 ? Locale.TAIWAN : lang);

		// Index 0 compares against Locale.getDefault(), so picking device default while already on
		// it only goes back.
		if (old.equals(lang)) {
			onBackPressed();
		} else {
			openLobby();

			App.getAppComponent().reset();
			System.gc();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.fade_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View view) {
		if (view == backButton)
			onBackPressed();
		else if (view == confirmButton)
			applyLanguage();
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_language);

		backButton = findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		confirmButton = findViewById(R.id.button_confirm);
		confirmButton.setOnClickListener(this);

		listView = findViewById(R.id.list_view);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.addHeaderView(getLayoutInflater().inflate(
				R.layout.list_divider, null));
		listView.addFooterView(getLayoutInflater().inflate(
				R.layout.list_divider, null));

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.list_text_item);
		adapter.add(getString(R.string.title_device_default));
		adapter.add(getString(R.string.title_simplified_chinese));
		adapter.add(getString(R.string.title_traditional_chinese));
		listView.setAdapter(adapter);

		int lang = PrefStore.getLang(this);
		// The stored index is shifted by the header count; a stored 2 checks list position 3, the
		// traditional Chinese row.
		int index = lang + listView.getHeaderViewsCount();
		listView.setItemChecked(index, true);
	}
}
