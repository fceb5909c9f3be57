/*
 * Builds and shows a two-button alert whose buttons share one click listener, which tells them
 * apart by its which argument (BUTTON_POSITIVE or BUTTON_NEGATIVE).
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A two-button question; the listener hears which button was pressed.
 */
public final class ConfirmDialog {
    private ConfirmDialog() {
    }

    public static Dialog createDialog(Context context, String title, String message, String positive,
                                      String negative, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener)
                .create();
        // Shown before it is returned, so callers keep it only to dismiss it.
        dialog.show();
        return dialog;
    }
}
