/*
 * Opens the share-image screen for one idiom and passes the launch extras to a new
 * ShareImageFragment. Callers either name the section types in the "hintArray" extra or pass a
 * considerVisible flag, and onCreate prefers the types when they are present. startForSections
 * launches exactly as start does.
 */
package com.prirerix.pudding;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvera.cidian.R;
import com.prirerix.pudding.compose.ShareImageFragment;

/**
 * The share-image screen for one idiom: its visible sections (or the given section types) on a
 * styled card.
 */
public class ShareActivity extends AppCompatActivity {

    public static void start(Fragment fragment, int idiomId, boolean considerVisible) {
        fragment.startActivity(new Intent(fragment.getActivity(), ShareActivity.class)
                .putExtra("idiomId", idiomId).putExtra("considerVisible", considerVisible));
    }

    public static void startForSections(Fragment fragment, int idiomId, boolean considerVisible) {
        start(fragment, idiomId, considerVisible);
    }

    public static void startForTypes(Fragment fragment, int idiomId, int[] types) {
        fragment.startActivity(new Intent(fragment.getActivity(), ShareActivity.class)
                .putExtra("idiomId", idiomId).putExtra("hintArray", types));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // This runs only on first creation, because after recreation the fragment manager restores
        // the existing fragment and adding another would stack a second one.
        if (savedInstanceState == null) {
            ShareImageFragment fragment = new ShareImageFragment();
            Intent intent = getIntent();
            // An intent without "idiomId" falls back to id 1.
            int id = intent.getIntExtra("idiomId", 1);
            int[] types = intent.getIntArrayExtra("hintArray");
            if (types != null) {
                fragment.setIdiomHintArgs(id, types);
            } else {
                // considerVisible defaults to true when the extra is missing.
                fragment.setIdiomArgs(id, intent.getBooleanExtra("considerVisible", true));
            }
            getSupportFragmentManager().beginTransaction().add(R.id.share_container, fragment).commit();
        }
    }
}
