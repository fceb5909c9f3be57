package com.prirerix.pudding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prirerix.pudding.drawable.InsetDrawableWrapper;

/**
 * The styled page behind an idiom's text: its background, and the frame drawn over its edges.
 */
public class PreviewLayout extends FrameLayout {
    private final InsetDrawableWrapper frameDrawable = new InsetDrawableWrapper();

    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setForeground(frameDrawable);
    }

    public InsetDrawableWrapper getFrameDrawable() {
        return frameDrawable;
    }
}
