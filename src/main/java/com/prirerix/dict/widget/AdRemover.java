package com.prirerix.dict.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Takes a view that shows an ad off the screen.
 */
public final class AdRemover {
    private AdRemover() {
    }

    /**
     * A view with no ViewGroup parent, such as one already removed, is left as it is.
     */
    public static void remove(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
