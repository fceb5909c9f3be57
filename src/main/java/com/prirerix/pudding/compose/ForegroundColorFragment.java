package com.prirerix.pudding.compose;

import android.os.Bundle;

/**
 * The text colour panel: the palette swatches, the current colour checked.
 */
public class ForegroundColorFragment extends ColorUsualFragment {

    /**
     * Stored as the "color" argument, replacing any arguments set earlier.
     */
    public void setColor(int color) {
        Bundle args = new Bundle();
        args.putInt("color", color);
        super.setArguments(args);
    }
}
