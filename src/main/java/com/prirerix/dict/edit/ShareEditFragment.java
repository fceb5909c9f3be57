/*
 * Sends the edited composition through the system share chooser and records in private preferences
 * that a post has happened. post() runs from the post button's click and checks with the hosting
 * EditActivity first. It then sends the item's calvera field as the subject and the host's text as
 * the body. shouldHideHint() reads the same "posted" flag, so it turns true only once post() has
 * gone past startActivity.
 */
package com.prirerix.dict.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvera.cidian.R;
import com.prirerix.dict.EditActivity;

/**
 * The post bar of the composition editor: post() sends the composition to another app once it is
 * neither blank nor missing its idiom; after a first post the editor's hint is no longer shown.
 */
public class ShareEditFragment extends Fragment implements View.OnClickListener {
    static final String PREFS = "share_edit";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_share_edit, container, false);
        root.findViewById(R.id.post_button).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        post();
    }

    public void post() {
        EditActivity host = (EditActivity) getActivity();
        // Nothing is sent when the fragment is detached, when showEmptyWarning() returns true, or
        // when showDuplicateWarning() returns false. The second check runs only when the first
        // returns false.
        if (host == null || host.showEmptyWarning() || !host.showDuplicateWarning()) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, host.getItem().calvera);
        send.putExtra(Intent.EXTRA_TEXT, host.getText());
        startActivity(Intent.createChooser(send, getString(R.string.label_post)));
        // The flag is written once the chooser is launched, whatever the user then picks. apply()
        // saves it asynchronously.
        host.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("posted", true).apply();
    }

    public boolean shouldHideHint() {
        Context context = getActivity();
        // A detached fragment, or one where no post has happened yet, gives false, so the hint
        // stays visible.
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("posted", false);
    }
}
