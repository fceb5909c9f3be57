package com.prirerix.pudding.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * View animations shared by the screens.
 */
public final class AnimUtils {
    private AnimUtils() {
    }

    /** Grows the view a little and back, the given number of times. */
    public static Animator pulse(View view, int times) {
        // Scale goes from 1 to 1.2 and back within each 500 ms cycle. The caller starts the
        // animator.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f));
        animator.setDuration(500);
        // For example, times 3 gives 2 repeats, three pulses in all. A value of 0 or less still
        // plays once.
        animator.setRepeatCount(Math.max(0, times - 1));
        return animator;
    }
}
