/*
 * Builds a list dialog whose first two rows are fixed actions and whose remaining rows are the
 * installed apps that accept an image through ACTION_SEND. A tap goes to an OnShareListener: row 0
 * reports code 769, row 1 reports code 770, and any later row passes the matching ResolveInfo.
 * Without a listener, a tap only closes the dialog.
 */
package com.prirerix.pudding.compose;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prirerix.pudding.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The share sheet: save to the gallery (769), copy the text (770), or one of the apps that take
 * an image.
 */
public class ShareDialogFragment extends DialogFragment {

    public interface OnShareListener {
        void onShareItemSelected(ShareDialogFragment dialog, int code);

        void onShareAppSelected(ShareDialogFragment dialog, ResolveInfo app);
    }

    OnShareListener listener;

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PackageManager pm = requireActivity().getPackageManager();
        // The apps are queried each time the dialog is built, and the same list is indexed when a
        // row is tapped, so labels and apps line up.
        final List<ResolveInfo> apps = pm.queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType("image/*"), 0);
        List<CharSequence> labels = new ArrayList<>();
        labels.add(getString(R.string.share_action_save));
        labels.add(getString(R.string.share_action_copy_text));
        for (ResolveInfo app : apps) {
            labels.add(app.loadLabel(pm));
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.share_action_title)
                .setItems(labels.toArray(new CharSequence[0]), (dialog, which) -> {
                    if (listener == null) {
                        return;
                    }
                    if (which == 0) {
                        listener.onShareItemSelected(this, 769);
                    } else if (which == 1) {
                        listener.onShareItemSelected(this, 770);
                    } else {
                        // Rows are offset by the two fixed entries, so row 2 is apps[0].
                        listener.onShareAppSelected(this, apps.get(which - 2));
                    }
                })
                .create();
    }
}
