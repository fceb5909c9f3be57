/*
 * Draws the colors from ColorPalette as a grid of cells and lets the user pick one by tapping.
 * onMeasure sizes the cells from the available width, onSizeChanged turns that into one Rect per
 * cell, and drawing and touch handling both read those Rects. A tap that stays within the touch
 * slop selects the cell under the finger, redraws it with a white frame and inner shadow, and
 * reports the color to the listener. setColor selects a color from code without notifying anyone.
 * Every row is taken to have as many columns as the first.
 */
package com.prirerix.pudding.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.prirerix.pudding.color.ColorPalette;

import java.util.Arrays;

public class ColorPlateView extends View {

    /**
     * Pixels between cells. It is also the inset for each fill, the width of the selection shadows
     * and one sixth of the selection stroke.
     */
    int gap = 2;
    /**
     * Extra height added to each cell, so cells are slightly taller than wide.
     */
    int cellPadding = 6;

    int cellWidth;
    int cellHeight;
    /**
     * Width of each column after the division remainder is spread out; filled in onSizeChanged.
     */
    int[] columnWidths;

    Rect[][] cellRects;
    Paint paint;
    Rect drawRect;
    Rect shadowRect = new Rect();

    int[][] colors;
    /**
     * Color.TRANSPARENT means nothing is selected.
     */
    int selectedColor;

    /**
     * Set once the finger leaves the touch slop, which turns the gesture from a tap into a drag.
     */
    private boolean moved = false;
    private int pointerId = MotionEvent.INVALID_POINTER_ID;
    private int touchSlop;
    private int downX;
    private int downY;

    OnColorPlateListener listener;

    public ColorPlateView(Context context) {
        this(context, null);
    }

    public ColorPlateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPlateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorPlateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        //View#performClick
        setClickable(true);
        // Distance in pixels a finger may travel and still count as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        selectedColor = Color.TRANSPARENT;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawRect = new Rect();

        colors = ColorPalette.getInstance().getColors();
        // With no palette the grid arrays stay null; onMeasure and onSizeChanged check for this.
        if(colors == null || colors.length == 0){
            return;
        }

        columnWidths = new int[colors[0].length];
        cellRects = new Rect[colors.length][];
        for(int i=0; i < colors.length; i++){
            int[] rowColors = colors[i];
            cellRects[i] = new Rect[rowColors.length];
            for(int j=0; j < rowColors.length; j++){
                cellRects[i][j] = new Rect();
            }
        }
    }

    /**
     * Matches by object identity, so only Rects taken from cellRects resolve; any other Rect gives
     * TRANSPARENT.
     */
    int colorOf(Rect cellRect){
        for(int i=0, samples=cellRects.length; i < samples; i++){
            for(int j=0, columns=cellRects[i].length; j < columns; j++){
                if(cellRect == cellRects[i][j]){
                    return colors[i][j];
                }
            }
        }
        return Color.TRANSPARENT;
    }

    /**
     * Neighbouring cells overlap by one gap, so a point in that strip returns the cell scanned
     * first, which is the upper or left one.
     */
    Rect cellAt(int x, int y){
        for(int i=0, samples=cellRects.length; i < samples; i++){
            for(int j=0, columns=cellRects[i].length; j < columns; j++){
                Rect cellRect = cellRects[i][j];
                if(cellRect.contains(x, y)){
                    return cellRect;
                }
            }
        }
        return null;
    }

    public boolean containsColor(int color){
        if(colors == null || colors.length == 0){
            return false;
        }
        for(int[] rowColors: colors){
            for(int rgb: rowColors){
                if(rgb == color){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first cell in row order that holds the color, or null; on null, onDraw draws no
     * selection.
     */
    Rect rectOfColor(int color){
        for(int i=0, samples=cellRects.length; i < samples; i++){
            for(int j=0, columns=cellRects[i].length; j < columns; j++){
                if(colors[i][j] == color){
                    return cellRects[i][j];
                }
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color;
        // The paint is shared, so the shader left from the last frame's shadows must be cleared,
        // or it would paint over the cell colors.
        paint.setShader(null);
        for(int i=0, samples=colors.length; i < samples; i++){
            for(int j=0, columns=colors[i].length; j < columns; j++){
                drawRect.set(cellRects[i][j]);
                // Insetting by gap on every side leaves a gap-wide empty strip between cells,
                // because their Rects overlap by one gap.
                drawRect.inset(gap, gap);
                color = colors[i][j];
                if(color == Color.TRANSPARENT){
                    // Transparent palette slots are filled with a fixed opaque color so they stay
                    // visible.
                    color = 0xffefeff4;
                }
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(drawRect, paint);
            }
        }

        if(selectedColor != Color.TRANSPARENT){
            Rect selectedRect = rectOfColor(selectedColor);
            if(selectedRect != null) {
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                // With gap 2 the stroke is 12 px, centred on the cell border.
                int strokeWidth = (int)(gap * 6);
                paint.setStrokeWidth(strokeWidth);

                drawRect.set(selectedRect);
                // A stroke centred on a view edge would lose half its width to clipping, so edges
                // that sit flush with the view are pulled in by half the stroke. For example, a
                // last-column cell ending at the view width moves its right edge in by 6.
                if(drawRect.top == 0){
                    drawRect.top += strokeWidth / 2f;
                }
                if(drawRect.left == 0){
                    drawRect.left += strokeWidth / 2f;
                }
                if(drawRect.right == getWidth()){
                    drawRect.right -= strokeWidth / 2f;
                }
                if(drawRect.bottom == getHeight()){
                    drawRect.bottom -= strokeWidth / 2f;
                }
                canvas.drawRect(drawRect, paint);

                paint.setStyle(Paint.Style.FILL);
                // Four gap-wide strips are drawn just inside the stroke. Each is a gradient from
                // clear on the inner side to darker at the frame: top and left reach alpha 0x30,
                // bottom and right reach 0x20.
                Rect shadow = shadowRect;
                shadow.set(drawRect);
                shadow.inset((int)(strokeWidth / 2f), (int)(strokeWidth / 2f));
                shadow.bottom = shadow.top + gap;
                paint.setShader(new LinearGradient(shadow.left, shadow.bottom, shadow.left, shadow.top, 0x00000000, 0x30000000, Shader.TileMode.CLAMP));
                canvas.drawRect(shadow, paint);

                paint.setStyle(Paint.Style.FILL);
                shadow.set(drawRect);
                shadow.inset((int)(strokeWidth / 2f), (int)(strokeWidth / 2f));
                shadow.right = shadow.left + gap;
                paint.setShader(new LinearGradient(shadow.right, shadow.bottom, shadow.left, shadow.bottom, 0x00000000, 0x30000000, Shader.TileMode.CLAMP));
                canvas.drawRect(shadow, paint);

                paint.setStyle(Paint.Style.FILL);
                shadow.set(drawRect);
                shadow.inset((int)(strokeWidth / 2f), (int)(strokeWidth / 2f));
                shadow.top = shadow.bottom - gap;
                paint.setShader(new LinearGradient(shadow.left, shadow.top, shadow.left, shadow.bottom, 0x00000000, 0x20000000, Shader.TileMode.CLAMP));
                canvas.drawRect(shadow, paint);

                paint.setStyle(Paint.Style.FILL);
                shadow.set(drawRect);
                shadow.inset((int)(strokeWidth / 2f), (int)(strokeWidth / 2f));
                shadow.left = shadow.right - gap;
                paint.setShader(new LinearGradient(shadow.left, shadow.top, shadow.right, shadow.top, 0x00000000, 0x20000000, Shader.TileMode.CLAMP));
                canvas.drawRect(shadow, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if(colors != null && colors.length != 0 && colors[0].length != 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int rowCount = colors.length;
            int columnCount = colors[0].length;
            // Example: a width of 320 with 8 columns and gap 2 gives (320 − 18) / 8 = 37, with 6
            // pixels left over. cellHeight is then 43, and 5 rows measure (2 + 43) × 5 + 2 = 227.
            // The height ignores heightMeasureSpec.
            cellWidth = (widthSize - gap * (columnCount + 1)) / columnCount;
            cellHeight = cellWidth + cellPadding;

            setMeasuredDimension(widthSize, (gap + cellHeight) * rowCount + gap);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Runs only when a palette was loaded, and relies on the cellWidth that onMeasure set.
        if(columnWidths == null || columnWidths.length == 0){
            return;
        }

        // Spread the pixels left over by the integer division across the first columns
        Arrays.fill(columnWidths, cellWidth);
        int averageWidth = columnWidths.length;
        // With the example above, extraWidth = 320 − 37 × 8 − 2 × 9 = 6, so columns 0 to 5 become
        // 38 wide and columns 6 and 7 stay 37.
        int extraWidth = w - cellWidth * averageWidth - gap * (averageWidth + 1);
        for(int i=0; i < extraWidth; i++){
            columnWidths[i]++;
        }

        for(int i=0, y=0, samples=colors.length; i < samples; y = y + gap + cellHeight, i++){
            for(int j=0, x=0, columns=colors[i].length; j < columns; x = x + gap + columnWidths[j], j++){
                Rect cellRect = cellRects[i][j];
                // Each Rect spans its column plus a gap on both sides, while x advances by only
                // one gap, so neighbours share a gap-wide strip. The last Rect ends exactly at w,
                // for example 279 + 2 + 37 + 2 = 320.
                cellRect.set(x, y, x + gap + columnWidths[j] + gap, y + gap + cellHeight + gap);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index;
        int action = event.getActionMasked();
        switch (action){
            case MotionEvent.ACTION_DOWN: {
                final int y = (int)event.getY();
                final int x = (int)event.getX();
                downY = y;
                downX = x;
                // Only the first pointer is tracked; moves by other fingers are ignored.
                pointerId = event.getPointerId(0);
                moved = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if(pointerId == MotionEvent.INVALID_POINTER_ID){
                    break;
                }
                
                index = event.findPointerIndex(pointerId);
                // If the tracked pointer is no longer in the event, the move is ignored.
                if(index == -1){
                    break;
                }

                final int y = (int)event.getY(index);
                final int x = (int)event.getX(index);
                int yMoved = Math.abs(y - downY);
                int xMoved = Math.abs(x - downX);
                // Movement within the system's touch slop still counts as a tap.
                if (!moved && (yMoved > touchSlop || xMoved > touchSlop)) {
                    moved = true;
                }
                break;
            }

            // Processing significant touch event as a click event.
            case MotionEvent.ACTION_UP: {
                // The hit test uses the up position, not the down position. A tap on a transparent
                // cell, or on the color already selected, changes nothing and sends no
                // notification.
                if(!moved){
                    performClick();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect selectedRect = cellAt(x, y);
                    if (selectedRect != null) {

                        int color = colorOf(selectedRect);
                        if (color != Color.TRANSPARENT && selectedColor != color) {
                            selectedColor = color;
                            invalidate();
                            if (listener != null) {
                                listener.onColorPicked(this, color);
                            }
                        }
                    }
                }
                break;
            }
        }

        // Consuming every event, including down, keeps the move and up events coming to this view.
        return true;
    }

    /**
     * Does not notify the listener. A color that is not in the palette shows no frame;
     * containsColor lets callers check for that first.
     */
    public void setColor(int color){
        selectedColor = color;
        invalidate();
    }

    public void setOnColorPlateListener(OnColorPlateListener listener){
        this.listener = listener;
    }

    public interface OnColorPlateListener{
        void onColorPicked(ColorPlateView view, int color);
    }
}
