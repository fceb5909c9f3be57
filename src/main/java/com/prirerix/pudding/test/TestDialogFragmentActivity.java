/*
 * Test screen that calls refresh() when its refresh button is tapped and once about 200 ms after
 * creation.
 */
package com.prirerix.pudding.test;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prirerix.pudding.R;

public class TestDialogFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_dialog);
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // A Handler made here in onCreate is bound to the main thread's looper, so the delayed
        // refresh() runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 200);
    }

    void refresh(){
    }
}
