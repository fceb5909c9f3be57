package com.calvera.cidian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.dict.ui.PageSwitcher;

/**
 * The blank-idiom quiz: its pages switch inside one ViewAnimator; it opens on the question list,
 * or on the given question.
 */
public class BlankIdiomActivity extends BaseActivity {

    public static void start(Activity activity) {
        // -1 means no question, so onCreate opens on the question list.
        startAt(activity, -1);
    }

    public static void startAt(Activity activity, int questionId) {
        activity.startActivity(new Intent(activity, BlankIdiomActivity.class).putExtra("question", questionId));
    }

    PageSwitcher switcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_idiom);
        switcher = new PageSwitcher(this);
        int question = getIntent().getIntExtra("question", -1);
        // Only ids above 0 open a question. 0 or a negative id shows the list.
        if (question > 0) {
            switcher.showLookup(question);
        } else {
            switcher.showHome();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that the page which started another activity receives its result.
        switcher.onActivityResult(requestCode, resultCode, data);
    }

    /** Back is the shown page's own back step; leaving the app keeps the quiz as it is. */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity by itself.
        switcher.onPause();
    }
}
