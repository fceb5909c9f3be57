/*
 * Shows a list of labelled options built from code/label items: callers create it, call setItems
 * and optionally the title and listeners, then show, which builds a new AlertDialog from the
 * current fields each time. A tap hands the matching Item to onSelect; cancelling calls onCancel
 * and then the separate cancel listener, while the dismiss listener hears every close.
 */
package app.dialog.popup;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of options; the listener hears the one picked, or that none was.
 */
public class OptionsDialog {

    /**
     * code is what callers act on; label is only the text shown in the row.
     */
    public static class Item {
        public final int code;
        public final String label;

        public Item(int code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    public interface OptionListener {
        void onSelect(Item item);

        void onCancel();
    }

    private final Context context;
    private String title;
    private String subtitle;
    private List<Item> items = new ArrayList<>();
    private OptionListener listener;
    private AlertDialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    private OptionsDialog(Context context) {
        this.context = context;
    }

    public static OptionsDialog create(Context context) {
        return new OptionsDialog(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A null title keeps the one set earlier through setTitle; the list is stored as given, so
     * changes made to it later appear at the next show.
     */
    public void setItems(String title, String subtitle, ArrayList<Item> items, OptionListener listener) {
        if (title != null) {
            this.title = title;
        }
        this.subtitle = subtitle;
        this.items = items;
        this.listener = listener;
    }

    /** Heard, besides the option listener, when the dialog is cancelled. */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /** Heard whenever the dialog closes, by a choice or by cancelling. */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Also applied to a dialog already built, since show reads the field only when it builds
        // one.
        this.dismissListener = listener;
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void show() {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).label;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels, (d, which) -> {
                    if (listener != null) {
                        listener.onSelect(items.get(which));
                    }
                })
                .setOnCancelListener(d -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    if (cancelListener != null) {
                        cancelListener.onCancel(d);
                    }
                })
                .setOnDismissListener(dismissListener)
                .create();
        dialog.show();
    }

    /**
     * Does nothing when show has not yet been called.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
