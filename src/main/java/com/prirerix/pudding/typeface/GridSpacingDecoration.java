/*
 * Adds spacing to items in a staggered grid. The first column gets a left gap and the last column
 * a right gap. The first spanCount adapter positions get a top gap and the last spanCount
 * positions a bottom gap.
 */
package com.prirerix.pudding.typeface;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
        // The span index is read from the staggered layout params, so the view must be laid out by
        // a StaggeredGridLayoutManager or this cast fails. A negative index, meaning no span is
        // assigned yet, counts as column 0.
        int column = lp.getSpanIndex();
        if(column < 0) column = 0;
        else column = column % spanCount;

        // item column
        if (column == 0) {
            outRect.left = spacing;
        }

        // Only the outer columns get side offsets; inner columns of a wider grid get none. With
        // the 2 spans used here, column 0 gets the left gap and column 1 the right gap.
        if(column == (spanCount - 1)) {
            outRect.right = spacing;
        }

        // item row
        if (position < spanCount) {
            outRect.top = spacing;
        }

        // The last spanCount items get bottom spacing: with 2 spans and 6 items, positions 4 and 5.
        if(position >= parent.getAdapter().getItemCount() - spanCount) {
            outRect.bottom = spacing;
        }
    }

}
