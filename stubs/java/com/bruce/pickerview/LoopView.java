/*
 * The wheel's state is the selected index plus the pixel offset of the current drag. moveBy shifts
 * the selection one row and takes that row's height back off the offset, so the drawn text stays
 * under the finger. The listener hears only on release or cancel, never during a move. After
 * setNotLoop, a move past either end is refused and the offset is reset.
 */
package com.bruce.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the picker library's wheel (not served; the published picker has another API),
 * with the members CatalogDialog calls: draws its items as a vertical wheel around the selected
 * one, scrolls with a drag and settles on the nearest item, then tells its listener.
 */
public class LoopView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<>();
    private LoopListener listener;
    private int selected;
    private int fontHeight;
    private float offset;
    private float lastY;
    private boolean looping = true;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        fontHeight = measureFontHeight(paint);
    }

    /** The height of one row for text drawn with that paint. */
    public static int measureFontHeight(Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return (metrics.descent - metrics.ascent) * 2;
    }

    /** Stops the wheel from wrapping round at its ends. */
    public void setNotLoop() {
        looping = false;
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    public void setArrayList(List<String> list) {
        items.clear();
        items.addAll(list);
        selected = Math.min(selected, Math.max(0, items.size() - 1));
        invalidate();
    }

    public void setInitPosition(int position) {
        selected = Math.max(0, Math.min(position, items.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getSelectedItem() {
        return selected;
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public void setFontHeight(int height) {
        fontHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(fontHeight * 5, heightMeasureSpec));
    }

    private int wrap(int index) {
        int size = items.size();
        return looping ? ((index % size) + size) % size : index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        int rows = getHeight() / fontHeight / 2 + 1;
        for (int row = -rows; row <= rows; row++) {
            int index = wrap(selected + row);
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + row * fontHeight + offset;
            paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(items.get(index), getWidth() / 2f, y + baseline, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - fontHeight / 2f, getWidth(), centerY - fontHeight / 2f, paint);
        canvas.drawLine(0, centerY + fontHeight / 2f, getWidth(), centerY + fontHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Whole rows dragged past the centre move the selection.
                while (offset > fontHeight / 2f) {
                    moveBy(-1);
                }
                while (offset < -fontHeight / 2f) {
                    moveBy(1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (listener != null) {
                    listener.onItemSelect(this, selected);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveBy(int rows) {
        int next = wrap(selected + rows);
        if (next < 0 || next >= items.size()) {
            offset = 0;
            return;
        }
        selected = next;
        offset += rows * fontHeight;
    }
}
