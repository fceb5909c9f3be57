package com.prirerix.pudding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prirerix.pudding.drawable.InsetDrawableWrapper;

/**
 * The styled page behind an idiom's text: its background, and the frame drawn over its edges.
 * Its children stand one below the other (the text, then a card's footer).
 */
public class PreviewLayout extends LinearLayout {
    /**
     * One wrapper for the view's whole life. Frames are swapped through wrap(), which also
     * redraws.
     */
    private final InsetDrawableWrapper frameDrawable = new InsetDrawableWrapper();

    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // As the foreground, the frame is drawn over the children.
        setForeground(frameDrawable);
    }

    public InsetDrawableWrapper getFrameDrawable() {
        return frameDrawable;
    }
}
