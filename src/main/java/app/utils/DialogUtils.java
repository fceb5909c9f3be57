package app.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.calvera.cidian.R;

/**
 * One-button message dialogs.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    public static Dialog showMessageDialog(Context context, String message) {
        // With no listener the OK button only closes the dialog.
        return showMessageDialogWithListener(context, message, null);
    }

    /** The OK button runs the listener (or just closes the dialog when it is null). */
    public static Dialog showMessageDialogWithListener(Context context, String message,
                                                       DialogInterface.OnClickListener listener) {
        // show builds and shows the dialog in one step, so it is returned already on screen.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }
}
