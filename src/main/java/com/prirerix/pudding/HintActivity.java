/*
 * Lists each favourite section as a checkbox whose ticks set the matching item's visibility in a
 * FavoriteList built from FavoriteStore's favourites. Checkbox listeners write straight into that
 * list's items. On leaving, onBackPressed compares the list with the store's favourites using
 * equals. When they differ, it stores the list, saves it and reports RESULT_OK; otherwise the
 * caller gets the default result.
 */
package com.prirerix.pudding;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import android.content.Intent;

import com.calvera.cidian.R;
import com.prirerix.pudding.text.favorite.FavoriteItem;
import com.prirerix.pudding.text.favorite.FavoriteList;
import com.prirerix.pudding.text.favorite.FavoriteStore;

/**
 * The entry sections and which of them the reader shows; RESULT_OK when that changed.
 */
public class HintActivity extends AppCompatActivity {

    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), HintActivity.class), requestCode);
    }

    FavoriteList sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        sections = new FavoriteList(FavoriteStore.getInstance().getFavorites());
        LinearLayout list = findViewById(R.id.section_list);
        for (final FavoriteItem item : sections.getItems()) {
            CheckBox box = new CheckBox(this);
            // Looks up a string resource named "section_" plus the item name. getIdentifier
            // returns 0 when there is none, and the raw name is shown instead.
            int label = getResources().getIdentifier("section_" + item.getName(), "string", getPackageName());
            box.setText(label != 0 ? getString(label) : item.getName());
            box.setChecked(item.isVisible());
            // A non-editable section still shows its current state but can't be toggled.
            box.setEnabled(item.isEditable());
            box.setOnCheckedChangeListener((button, checked) -> item.setVisible(checked));
            list.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onBackPressed() {
        FavoriteStore store = FavoriteStore.getInstance();
        // Setting the result here, before super.onBackPressed finishes the activity, is what lets
        // the caller see RESULT_OK.
        if (!sections.equals(store.getFavorites())) {
            store.setFavorites(sections);
            store.save();
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
