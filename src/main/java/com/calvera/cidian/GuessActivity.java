/*
 * Opens with a slide-up animation and creates its GuessController in onCreate, calling resetToGame
 * before the screen is shown; afterwards the callbacks below are routed to that controller.
 */
package com.calvera.cidian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardetec.dict.guessplay.GuessController;

/**
 * Hosts the guessing game (GuessController) and forwards lifecycle and back events to it.
 */
public class GuessActivity extends BaseActivity {
	GuessController game;

	public static void start(Activity activity) {
		start(activity, R.anim.push_up_in, R.anim.hold);
	}

	static void start(Activity activity, int enterAnim, int exitAnim) {
		Intent intent = new Intent(activity, GuessActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		game.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (game != null)
			game.onBack();
		else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess);

		game = new GuessController(this);
		game.resetToGame();
	}

	@Override
	protected void onDestroy() {
		// The controller is shut down before the activity's own teardown, while pause and resume
		// reach it after the base class.
		if (game != null)
			game.onDestroy();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (game != null)
			game.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (game != null)
			game.onResume();
	}
}
