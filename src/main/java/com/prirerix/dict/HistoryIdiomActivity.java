/*
 * Lists the reading history with an IdiomFragment and serves as its Listener. onCreate reads the
 * HistoryList ids once and hands them to the fragment. Swiping an item deletes it from the shared
 * history, and row timestamps are the stored seconds turned into milliseconds. Selection needs no
 * action here. When the screen stops, the component's current history list is set back to null.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.HistoryList;
import com.calvera.cidian.App;

/**
 * 历史记录列表
 */
public class HistoryIdiomActivity extends AppCompatActivity implements IdiomFragment.Listener {

    public static void start(Activity sender) {
        Intent intent = new Intent(sender, HistoryIdiomActivity.class);
        sender.startActivity(intent);
    }

    Toolbar toolbar;
    FrameLayout container;

    /**
     * Empty body: picking an idiom triggers nothing in this activity.
     */
    @Override
    public void onIdiomSelected(int id) {
    }

    @Override
    public boolean hasExtraInfo() {
        return true;
    }

    @Override
    public void onIdiomDeleted(int id) {
        HistoryList source = App.getAppComponent().getHistoryList();
        // Deletes the id from the app-wide HistoryList.
        source.remove(id);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public long getTimestamp(int id) {
        HistoryList source = App.getAppComponent().getHistoryList();
        HistoryList.HistoryEntry entry = source.getById(id);
        long second = entry != null ? entry.time : 0;
        // A missing entry gives 0; otherwise seconds times 1000, so 60 s becomes 60,000 ms.
        return second * DateUtils.SECOND_IN_MILLIS;
    }

    int[] getIds() {
        HistoryList source = App.getAppComponent().getHistoryList();
        return source.getIds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.history);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryIdiomActivity.this.onBackPressed();
            }
        });

        container = findViewById(R.id.idiom_fragment);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        IdiomFragment fragment = new IdiomFragment();
        // Snapshot of history ids taken at creation, passed with true as the third argument.
        fragment.setIdiomArguments(0, getIds(), true);
        transaction.replace(container.getId(), fragment, "idiom");
        transaction.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cast selects the HistoryList overload of setCurrentList, so stopping the screen
        // drops the current history list.
        App.getAppComponent().setCurrentList((HistoryList) null);
    }
}
