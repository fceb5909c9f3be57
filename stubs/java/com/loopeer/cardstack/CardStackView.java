// Stand-in for the CardStackView library, which no registry serves, with the names its callers
// use: an adapter makes a holder per card; the cards are stacked top to bottom, each
// overlapping the one before so that only its top part (its title) shows, and the stack scrolls when taller
// than the view.
package com.loopeer.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class CardStackView extends ScrollView {

    /** The adapter: the card count, a card's view type, and the creation and binding of its holder. */
    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        protected abstract VH onCreateView(ViewGroup parent, int viewType);

        protected abstract void onBindViewHolder(VH holder, int position);
    }

    /** A card's holder. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The card's context. */
        public Context getContext() {
            return itemView.getContext();
        }

        /** The library's open/close callback; this stand-in stacks the cards without opening them. */
        public abstract void onItemExpand(boolean expanded);
    }

    /** The part of each card that shows above the next one, in dp: room for its title. */
    private static final float VISIBLE_DP = 64f;

    private final List<ViewHolder> holders = new ArrayList<>();
    private final Stack stack;

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stack = new Stack(context);
        addView(stack, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        stack.removeAllViews();
        holders.clear();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateView(stack, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            stack.addView(holder.itemView);
        }
    }

    public List<ViewHolder> getViewHolders() {
        return holders;
    }

    /** The first holder of the given class, or null. */
    public <T> T findViewHolder(Class<T> type) {
        for (ViewHolder holder : holders) {
            if (type.isInstance(holder)) {
                return type.cast(holder);
            }
        }
        return null;
    }

    private static class Stack extends ViewGroup {
        Stack(Context context) {
            super(context);
        }

        private int step(View child) {
            int visible = Math.round(VISIBLE_DP * getResources().getDisplayMetrics().density);
            return Math.min(child.getMeasuredHeight(), visible);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().height));
                height += i == getChildCount() - 1 ? child.getMeasuredHeight() : step(child);
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int top = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
                top += step(child);
            }
        }
    }
}
