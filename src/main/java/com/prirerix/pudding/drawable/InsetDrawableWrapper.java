/*
 * Draws a replaceable frame drawable inside its own bounds, shrunk by four insets. wrap stores the
 * frame and insets, then pushes the current bounds through onBoundsChange so the new frame is
 * sized at once. It then invalidates so the host redraws. Drawing, alpha and colour filter are
 * passed on to the frame and do nothing when there is none.
 */
package com.prirerix.pudding.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a frame drawable inside its bounds, inset by fixed margins; wrap(null) empties it.
 */
public class InsetDrawableWrapper extends Drawable {
    private Drawable frame;
    private final Rect insets = new Rect();

    public void wrap(Drawable frame) {
        wrap(frame, 0, 0, 0, 0);
    }

    public void wrap(Drawable frame, int left, int top, int right, int bottom) {
        this.frame = frame;
        insets.set(left, top, right, bottom);
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    public Drawable getFrame() {
        return frame;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (frame != null) {
            // Insets shrink each side inward: bounds 0,0,100,200 with insets 10,20,10,20 give the
            // frame 10,20,90,180.
            frame.setBounds(bounds.left + insets.left, bounds.top + insets.top,
                    bounds.right - insets.right, bounds.bottom - insets.bottom);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) {
            frame.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (frame != null) {
            frame.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (frame != null) {
            frame.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever the frame's own opacity, including when there is no
        // frame.
        return PixelFormat.TRANSLUCENT;
    }
}
