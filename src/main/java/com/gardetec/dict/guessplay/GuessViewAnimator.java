/*
 * With exactly two children, it draws the displayed child first and the other child over it.
 * Showing child 1 gives the order 1 then 0, so the child that is not displayed stays on top during
 * a flip. Any other child count keeps the default order.
 */
package com.gardetec.dict.guessplay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

public class GuessViewAnimator extends ViewAnimator {

    public GuessViewAnimator(Context ctx) {
        super(ctx);
        setChildrenDrawingOrderEnabled(true);
    }

    public GuessViewAnimator(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if(childCount != 2) {
            return super.getChildDrawingOrder(childCount, i);
        }
        int disp = getDisplayedChild();
        if(i == 0) {
            return disp;
        }
        return (disp + 1) % childCount;
    }

}
