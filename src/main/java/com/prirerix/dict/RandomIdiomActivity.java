/*
 * Shows a random sample of 17 idioms in an IdiomFragment placed inside a SwipeRefreshLayout. Each
 * pull to refresh reshuffles the app's ShuffledIds and hands the first 17 ids to the same
 * fragment, then stops the spinner.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.ShuffledIds;
import com.calvera.cidian.App;

public class RandomIdiomActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static void start(Activity sender){
        // Passing -1 for both animations skips overridePendingTransition.
        start(sender, -1, -1);
    }

    public static void start(Activity sender, int enterAnim, int exitAnim){
        Intent intent = new Intent(sender, RandomIdiomActivity.class);
        sender.startActivity(intent);
        // If either animation id is negative, neither is applied and the default transition is
        // kept.
        if(enterAnim < 0 || exitAnim < 0) return;
        sender.overridePendingTransition(enterAnim, exitAnim);
    }

    Toolbar toolbar;
    SwipeRefreshLayout refreshLayout;

    IdiomFragment idiomFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idiom_random);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.random_idiom);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RandomIdiomActivity.this.onBackPressed();
            }
        });

        refreshLayout = findViewById(R.id.swipeLayout);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        IdiomFragment fragment = new IdiomFragment();
        fragment.setIdiomArguments(0, fetchRandomIdioms(17), false);
        // The refresh layout itself is the fragment's container, so swiping down over the list
        // triggers onRefresh.
        transaction.replace(refreshLayout.getId(), fragment, "idiom");
        transaction.commit();
        idiomFragment = fragment;
    }

    int[] fetchRandomIdioms(int count) {
        ShuffledIds source = App.getAppComponent().getShuffledIds();
        // Reshuffling before each read makes every call return a new sample from the front of the
        // shuffled ids.
        source.reshuffle();
        return source.firstIds(count);
    }

    @Override
    public void onRefresh() {
        if(null != idiomFragment) {
            int[] ids = fetchRandomIdioms(17);
            // The existing fragment is updated in place rather than replaced.
            idiomFragment.updateIdioms(ids);
        }
        // Posted so the spinner is turned off after the current message, once the new ids have
        // been handed over.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
