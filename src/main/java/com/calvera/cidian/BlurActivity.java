/*
 * Lists the five blur choices with the stored one checked; tapping a row stores its position as
 * the blur type and closes the screen.
 */
package com.calvera.cidian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.device.PrefStore;

/**
 * Picks the live wallpaper's blur type: none, or 1 to 4, as PrefStore.getBlurType reads it.
 */
public class BlurActivity extends AppCompatActivity {

    /**
     * The order is the stored value: the row at index n stores blur type n, so index 0 means no
     * blur and index 4 the heaviest.
     */
    static final int[] LABELS = {R.string.live_blur_none, R.string.live_blur_1, R.string.live_blur_2,
            R.string.live_blur_3, R.string.live_blur_4};

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BlurActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_text_item);
        for (int label : LABELS) {
            adapter.add(getString(label));
        }
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks the row whose position equals the stored type, so the current choice is marked
        // when the screen opens.
        list.setItemChecked(PrefStore.getBlurType(this), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            PrefStore.setBlurType(this, position);
            finish();
        });
        setContentView(list);
    }
}
