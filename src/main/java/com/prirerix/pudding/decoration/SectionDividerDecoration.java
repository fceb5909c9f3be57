/*
 * Draws a divider drawable in a gap reserved above the rows of a vertical RecyclerView.
 * getItemOffsets and onDraw both ask hasDivider, so the space reserved and the divider painted
 * agree. Nothing is reserved or drawn until setDrawable gives a non-null drawable, and with
 * drawFirst false the row at adapter position 0 gets neither. The gap's height is the drawable's
 * intrinsic height.
 */
package com.prirerix.pudding.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider above each row of a vertical list, indented from the left by the set indent, or
 * by its own when the row's holder is an IndentProvider.
 */
public class SectionDividerDecoration extends RecyclerView.ItemDecoration {

    public interface IndentProvider {
        int getIndent();
    }

    private Drawable drawable;
    private boolean drawFirst = true;
    private int indent;

    public SectionDividerDecoration(Context context) {
    }

    public void setDrawFirst(boolean drawFirst) {
        this.drawFirst = drawFirst;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        // getChildAdapterPosition returns NO_POSITION (-1) for a row being removed, so such a row
        // also loses its divider when drawFirst is false.
        return drawable != null && (drawFirst || parent.getChildAdapterPosition(child) > 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, hasDivider(view, parent) ? drawable.getIntrinsicHeight() : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            // A holder's own indent takes precedence over the indent given to setIndent.
            int left = holder instanceof IndentProvider ? ((IndentProvider) holder).getIndent() : indent;
            // The divider fills the gap that getItemOffsets reserved above the child. For example,
            // a child top of 200 and an intrinsic height of 2 give a divider from 198 to 200,
            // running from left padding plus indent to the right padding.
            int bottom = child.getTop();
            drawable.setBounds(parent.getPaddingLeft() + left, bottom - drawable.getIntrinsicHeight(),
                    parent.getWidth() - parent.getPaddingRight(), bottom);
            drawable.draw(canvas);
        }
    }
}
