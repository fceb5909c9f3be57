package app.dialog.popup;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A confirmation that slides up from the bottom: one action button and cancel.
 */
public class SlidingDialog {
    private final AlertDialog.Builder builder;

    private SlidingDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public static SlidingDialog create(Activity activity) {
        return new SlidingDialog(activity);
    }

    /** The action button, labelled with the text; the listener is told BUTTON_POSITIVE. */
    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        // The cancel button comes with the action button; a dialog without setPositiveButton has
        // no buttons.
        builder.setNegativeButton(android.R.string.cancel, null);
    }

    public AlertDialog show() {
        AlertDialog dialog = builder.create();
        // Gravity must be set before show; the window is checked because getWindow may return
        // null.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(android.view.Gravity.BOTTOM);
        }
        dialog.show();
        return dialog;
    }
}
