// Stand-in for the MagicTextView library, which no registry serves: a TextView whose addOuterShadow adds
// an outer shadow around the glyphs, which outlines light text on any card.
package com.qwerjk.better_text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MagicTextView extends TextView {
    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds an outer shadow of the given blur radius, offset and colour. */
    public void addOuterShadow(float radius, float dx, float dy, int color) {
        // Each call replaces the previous shadow, unlike MagicTextView, which keeps every added
        // outer shadow and draws them all.
        setShadowLayer(radius, dx, dy, color);
    }
}
