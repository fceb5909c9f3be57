/*
 * Shows the stored favorites as an IdiomFragment list and acts as that fragment's Listener. The
 * favorite ids are read once in onCreate and passed to the fragment. Swipe deletion removes ids
 * from the app's FavoriteList, and each row's timestamp comes from the stored time in seconds.
 * Tapping an idiom does nothing here. onStop resets the component's current favorite list to null.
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

import app.data.FavoriteList;
import com.calvera.cidian.App;

/**
 * 收藏夹列表
 */
public class FavoriteIdiomActivity extends AppCompatActivity implements IdiomFragment.Listener {

    public static void start(Activity sender) {
        Intent intent = new Intent(sender, FavoriteIdiomActivity.class);
        sender.startActivity(intent);
    }

    Toolbar toolbar;
    FrameLayout container;

    /**
     * Left empty, so selecting an idiom on this screen runs no extra action from the activity.
     */
    @Override
    public void onIdiomSelected(int id) {
        // 默认
    }

    @Override
    public boolean hasExtraInfo() {
        return true;
    }

    @Override
    public void onIdiomDeleted(int id) {
        FavoriteList source = App.getAppComponent().getFavoriteList();
        // Removes the id from the shared FavoriteList held by the app component.
        source.remove(id);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public long getTimestamp(int id) {
        FavoriteList source = App.getAppComponent().getFavoriteList();
        FavoriteList.Favorite entry = source.getById(id);
        // An id with no entry yields time 0; stored seconds become milliseconds, e.g. 1,500 s
        // gives 1,500,000 ms.
        long second = entry != null ? entry.time : 0;
        return second * DateUtils.SECOND_IN_MILLIS;
    }

    int[] getIds() {
        FavoriteList source = App.getAppComponent().getFavoriteList();
        return source.getIds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.favorite);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteIdiomActivity.this.onBackPressed();
            }
        });

        container = findViewById(R.id.idiom_fragment);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        IdiomFragment fragment = new IdiomFragment();
        // Ids are read once here; the third argument is false, while the history screen passes
        // true.
        fragment.setIdiomArguments(0, getIds(), false);
        transaction.replace(container.getId(), fragment, "idiom");
        transaction.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cast picks the FavoriteList overload of setCurrentList, clearing it whenever this
        // screen stops.
        App.getAppComponent().setCurrentList((FavoriteList) null);
    }
}
