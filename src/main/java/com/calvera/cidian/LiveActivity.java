/*
 * Shows a screen where the user turns the app's LiveWallpaper component on or off, opens the
 * system live wallpaper picker, opens the blur screen and sets a blur value stored through
 * PrefStore. onCreate binds the views and calls setupToggle, which sets the toggle from the
 * current wallpaper state before it attaches the listener. Each toggle change enables or disables
 * the wallpaper component in the package manager and then redraws through updateViews, which
 * onResume also calls. The seek bar value is read from PrefStore on creation and written back only
 * in onPause.
 */
package com.calvera.cidian;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.utils.AppUtils;
import app.util.device.PrefStore;

public class LiveActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	View backButton;
	ToggleButton toggleButton;
	View inactiveView;
	View activeView;
	View setupButton;
	TextView statusText;
	ImageView statusIcon;
	View blurButton;
	TextView levelText;
	SeekBar seekBar;

	public static void start(Activity activity) {
		startWithAnimation(activity, 2130771988, 2130771987);
	}

	public static void startWithAnimation(Activity activity, int enterAnim,
			int exitAnim) {
		activity.startActivity(new Intent(activity, LiveActivity.class));
		// Must run after startActivity so the given animations apply to this transition.
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	public static boolean openWallpaperChooser(Activity activity,
			String packageName, String className) {
		Intent i = new Intent();
		i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		try {
			// If no activity handles the chooser action, the exception is caught and false is
			// returned, so the caller can try another route.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivityForResult(i, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void changeLiveWallpaper(Activity activity,
			String packageName, String className) {
		ComponentName component = new ComponentName(packageName, className);
		Intent i;
		// ACTION_CHANGE_LIVE_WALLPAPER exists only from API 16, so older devices get the generic
		// chooser, where the user must pick the wallpaper. Only the newer action carries the
		// component extra.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			i = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		} else {
			i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					component);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}

	void setWallpaperEnabled(boolean enabled) {
		// DONT_KILL_APP keeps the process running while the component state changes.
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(this, LiveWallpaper.class),
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	void setupToggle() {
		// The checked state is set before the listener is attached, so this first setChecked does
		// not call setWallpaperEnabled. The toggle counts as on if the component is enabled or the
		// wallpaper is already running.
		toggleButton.setChecked(isWallpaperSet()
				|| AppUtils.isLiveWallpaperRunning(this));
		toggleButton.setOnCheckedChangeListener(this);
		updateViews();
	}

	boolean isWallpaperSet() {
		return AppUtils.isLiveWallpaperEnabled(this);
	}

	void applyWallpaper() {
		String packageName = this.getPackageName();
		String className = LiveWallpaper.class.getName();
		// The generic chooser is tried first. If it returns false or throws, the code asks for
		// this component directly, and any later failure is dropped without notice.
		try {
			if (!openWallpaperChooser(this, packageName, className))
				changeLiveWallpaper(this, packageName, className);
		} catch (Exception e) {
			try {
				changeLiveWallpaper(this, packageName, className);
			} catch (Exception e2) {
				try {
					changeLiveWallpaper(this, packageName,
							className);
				} catch (Exception e3) {
					// no-op
				}
			}
		}
	}

	void updateViews() {
		boolean checked = toggleButton.isChecked();
		if (checked) {
			inactiveView.setVisibility(View.GONE);
			activeView.setVisibility(View.VISIBLE);
		} else {
			inactiveView.setVisibility(View.VISIBLE);
			activeView.setVisibility(View.GONE);
		}
		// With the toggle off, only the inactive panel is shown, and the status and blur label
		// keep their old values.
		if (!checked) {
			return;
		}
		if (AppUtils.isLiveWallpaperRunning(this)) {
			setupButton.setEnabled(false);
			statusText.setText(R.string.live_status_running);
			statusIcon.setImageResource(R.drawable.ic_live_running);
		} else {
			setupButton.setEnabled(true);
			statusText.setText(R.string.live_status_idle);
			statusIcon.setImageResource(R.drawable.ic_live_idle);
		}
		int levelTextId;
		// Blur types 1 to 4 each have their own label. Any other stored value, for example 0 or 5,
		// shows the none label.
		switch (PrefStore.getBlurType(this)) {
		case 1:
			levelTextId = R.string.live_blur_1;
			break;
		case 2:
			levelTextId = R.string.live_blur_2;
			break;
		case 3:
			levelTextId = R.string.live_blur_3;
			break;
		case 4:
			levelTextId = R.string.live_blur_4;
			break;
		default:
			levelTextId = R.string.live_blur_none;
		}
		levelText.setText(levelTextId);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super so this closing animation replaces the default one.
		overridePendingTransition(2130771986, 2130771989);
	}

	/* Interface methods */

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This listener is attached only after setupToggle sets the first state, so it runs only
		// for later changes.
		setWallpaperEnabled(isChecked);
		updateViews();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == setupButton) {
			applyWallpaper();
		} else if (v == blurButton) {
			BlurActivity.start(this);
		}
	}

	/**
	 * Nothing is saved while the bar is dragged. onPause stores whatever value the bar shows.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// no-op

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// no-op

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// no-op

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);

		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		toggleButton = findViewById(R.id.toggle);
		inactiveView = findViewById(R.id.status_inactive);
		activeView = findViewById(R.id.status_active);
		setupButton = findViewById(R.id.btn_setup);
		setupButton.setOnClickListener(this);
		statusText = findViewById(R.id.status_text);
		statusIcon = findViewById(R.id.status_icon);

		blurButton = findViewById(R.id.btn_blur);
		blurButton.setOnClickListener(this);

		levelText = findViewById(R.id.live_level_text);

		seekBar = findViewById(R.id.seek_bar);
		// The maximum is set before the stored value, so setProgress clamps that value into the
		// range 0 to 100.
		seekBar.setMax(100);
		seekBar.setProgress(PrefStore.getBlurWallpaper(this));
		seekBar.setOnSeekBarChangeListener(this);

		setupToggle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the blur value each time the screen leaves the foreground, including when
		// BlurActivity or the wallpaper picker opens.
		PrefStore.setBlurWallpaper(this, seekBar.getProgress());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the status on return from the picker or the blur screen, where the running
		// state or the blur type may have changed.
		updateViews();
	}
}
