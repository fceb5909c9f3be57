package com.prirerix.pudding.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider above each row of a vertical list; a row whose holder is an IndentProvider gets
 * its divider indented from the left.
 */
public class SectionDividerDecoration extends RecyclerView.ItemDecoration {

    public interface IndentProvider {
        int getIndent();
    }

    private Drawable drawable;
    private boolean drawFirst = true;

    public SectionDividerDecoration(Context context) {
    }

    public void setDrawFirst(boolean drawFirst) {
        this.drawFirst = drawFirst;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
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
            int indent = holder instanceof IndentProvider ? ((IndentProvider) holder).getIndent() : 0;
            int bottom = child.getTop();
            drawable.setBounds(parent.getPaddingLeft() + indent, bottom - drawable.getIntrinsicHeight(),
                    parent.getWidth() - parent.getPaddingRight(), bottom);
            drawable.draw(canvas);
        }
    }
}
