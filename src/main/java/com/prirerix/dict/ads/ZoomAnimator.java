package com.prirerix.dict.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shrinks the splash ad into a small window in the corner of the next screen.
 */
public final class ZoomAnimator {
    private static final int DURATION = 400;
    private static final float SCALE = 0.3f;

    public interface AnimationCallback {
        void onAnimationStart(int animationTime);

        void onAnimationEnd();
    }

    private static ZoomAnimator instance;

    /**
     * Created on first call and not synchronized, so it is called from the main thread along with
     * the view work.
     */
    public static ZoomAnimator getInstance() {
        if (instance == null) {
            instance = new ZoomAnimator();
        }
        return instance;
    }

    /**
     * Moves target from its parent into a window in decor, then zooms it towards the bottom right
     * corner of root.
     *
     * @return the window holding the ad, to be removed when the ad ends.
     */
    public ViewGroup animate(View target, ViewGroup root, ViewGroup decor, final AnimationCallback callback) {
        if (target == null) {
            // A null target gives no window, and the callback is never called.
            return null;
        }
        // A view can have only one parent, and addView below would throw if target kept its old
        // one.
        if (target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).removeView(target);
        }
        FrameLayout window = new FrameLayout(decor.getContext());
        // Sized to root, so the ad starts at full size. root must already be laid out, since
        // before layout its width and height are 0.
        window.addView(target, new FrameLayout.LayoutParams(root.getWidth(), root.getHeight()));
        decor.addView(window, new ViewGroup.LayoutParams(root.getWidth(), root.getHeight()));
        // The pivot is root's bottom-right corner, so scaling to 0.3 shrinks the ad into that
        // corner. A 1080×1920 root ends up 324×576.
        window.setPivotX(root.getWidth());
        window.setPivotY(root.getHeight());
        // Called before the animation starts, with its length in milliseconds.
        callback.onAnimationStart(DURATION);
        window.animate().scaleX(SCALE).scaleY(SCALE).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callback.onAnimationEnd();
                    }
                });
        // Nothing here removes the window; the caller must remove it.
        return window;
    }
}
