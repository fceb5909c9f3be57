/*
 * Hosts an IdiomFragment that pages through every idiom id and remembers the last one viewed.
 * onCreate passes the value saved under the anchor key story.0, together with the full id list, to
 * the fragment. onStop reads the fragment's active id and writes it back under the same key, so
 * the stored value is an id, not a list position.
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

import app.data.Anchor;

public class StoryIdiomActivity extends AppCompatActivity {

    Toolbar toolbar;
    FrameLayout container;

    IdiomFragment fragment;

    public static void start(Activity activity) {
        Intent i = new Intent(activity, StoryIdiomActivity.class);
        activity.startActivity(i);
    }

    /**
     * Returns the id saved by saveProgress; a negative stored value is turned into 0.
     */
    int loadSavedIndex() {
        int id = App.getAppComponent().getAnchor().readInt("story.0");
        if (id < 0) {
            id = 0;
        }
        return id;
    }

    int[] loadIndexes() {
        return App.getAppComponent().getIdList().getIds();
    }

    /**
     * Ids of 0 or less are not saved, so a fragment with no active entry keeps the previous
     * position.
     */
    void saveProgress() {
        if (fragment == null) {
            return;
        }
        int id = fragment.getActiveId();
        if (id <= 0) return;
        Anchor meta = App.getAppComponent().getAnchor();
        meta.putInt("story.0", id);
        App.getHelper().save(meta);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.story_activity);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.story_toolbar_title);
        toolbar.setNavigationIcon(R.drawable.up_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        container = findViewById(R.id.container);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        IdiomFragment idiomFragment = new IdiomFragment();
        int[] ids = loadIndexes();
        idiomFragment.setIdiomArguments(loadSavedIndex(), ids, true);
        ft.replace(container.getId(), idiomFragment, "idiom");
        ft.commit();
        fragment = idiomFragment;
    }

    @Override
    protected void onStop() {
        // Progress is saved before super.onStop on every stop, so both leaving the screen and
        // sending it to the background keep the position.
        saveProgress();
        super.onStop();
    }

}
