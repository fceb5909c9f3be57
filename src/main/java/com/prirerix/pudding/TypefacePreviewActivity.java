/*
 * Shows a font preview by handing its launch extras to TypefacePreviewFragment: the chosen path
 * under "source" and all paths under "list".
 */
package com.prirerix.pudding;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prirerix.pudding.typeface.TypefacePreviewFragment;

import java.util.ArrayList;

/**
 * Hosts TypefacePreviewFragment, paging through the given font paths from the chosen one.
 */
public class TypefacePreviewActivity extends AppCompatActivity {

    public static void start(Fragment fragment, int requestCode, String path, ArrayList<String> paths) {
        Intent intent = new Intent(fragment.getActivity(), TypefacePreviewActivity.class);
        intent.putExtra("source", path);
        intent.putStringArrayListExtra("list", paths);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment fills the content view directly, with no layout of its own. Skipping this
        // on recreation keeps a second fragment off the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, TypefacePreviewFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
