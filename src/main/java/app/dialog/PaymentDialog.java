package app.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A one-button notice: the purchase prompt, or a message shown where a paid feature is refused.
 */
public final class PaymentDialog {
    private PaymentDialog() {
    }

    public static Dialog createDialog(Context context, String title, String message, String button) {
        // Cancelable by default, so back or a touch outside closes it.
        return createDialog(context, title, message, button, true);
    }

    /**
     * Shows the dialog; the button closes it. A dialog that is not cancelable closes only through
     * its button.
     */
    public static Dialog createDialog(Context context, String title, String message, String button,
                                      boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .setCancelable(cancelable)
                .create();
        // Returned already shown; the caller may keep it to dismiss it later.
        dialog.show();
        return dialog;
    }

    /**
     * The same as createDialog with a cancel flag; it shows the dialog too.
     */
    public static Dialog show(Context context, String title, String message, String button,
                              boolean cancelable) {
        return createDialog(context, title, message, button, cancelable);
    }
}
