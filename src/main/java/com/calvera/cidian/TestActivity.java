/*
 * Shows the activity_test layout; its destroy hook only calls the superclass, so it adds no
 * behaviour.
 */
package com.calvera.cidian;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
