/*
 * Shows the ids from the app's HistoryList in an IdiomFragment placed in the layout's container,
 * with a back button in the toolbar. Unlike the history screen, this activity implements no
 * IdiomFragment.Listener and does not reset the current list when it stops.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvera.cidian.App;

public class RecentIdiomActivity extends AppCompatActivity {

    public static void start(Activity sender) {
        // Starts with no extras and no custom transition.
        sender.startActivity(new Intent(sender, RecentIdiomActivity.class));
    }

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.recent);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentIdiomActivity.this.onBackPressed();
            }
        });

        FrameLayout container = findViewById(R.id.idiom_fragment);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Lists the recently read idioms, newest first.
        IdiomFragment fragment = new IdiomFragment();
        // History ids are read once here, with true as the third argument, the same as the history
        // screen passes.
        fragment.setIdiomArguments(0, App.getAppComponent().getHistoryList().getIds(), true);
        transaction.replace(container.getId(), fragment, "idiom");
        transaction.commit();

    }
}
