/*
 * A custom View that draws a four-character text as a 2x2 grid. Each cell holds a small annotation
 * string above one large character, and a translucent background drawable, grid lines and an
 * optional bitmap overlay are drawn after the cells. setIdiom checks that the text and the
 * annotation array each have exactly four entries, capitalizes a leading lowercase ASCII letter in
 * each annotation, stores the result and invalidates. onDraw then hands the stored state to the
 * nested GridRenderer. The renderer builds its paints, colour table and drawable once and changes
 * paint style and colour on every draw.
 */
package view.idiom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.util.Pair;

import com.calvera.cidian.R;

import java.util.ArrayList;

//成语显示的呈现控件
public class IdiomGridView extends View {
    GridRenderer renderer;
    /**
     * Normalized copy of the annotations, one per cell, index-aligned with the characters of text.
     */
    String[] characters;
    String text;
    /**
     * Picks a colour pair by modulo in the renderer, so any non-negative value maps into the
     * table.
     */
    int colorIndex;

    public IdiomGridView(Context context) {
        this(context, null);
    }

    public IdiomGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdiomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setRender(GridRenderer renderer) {
        this.renderer = renderer;
    }

    void setup() {
        //mask filters need a software layer
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The renderer loads the drawable and display metrics from the context, so it is created
        // after the view has one.
        renderer = new GridRenderer(getContext());
    }

    /**
     * On failure it returns false before assigning anything, so the previous idiom stays drawn.
     * The length is counted in UTF-16 units, so a character outside the BMP counts as two.
     */
    public boolean setIdiom(int colorIndex, String text, String[] characters) {
        if (TextUtils.isEmpty(text) || text.length() != 4) {
            return false;
        }
        if (characters == null || characters.length != 4) {
            return false;
        }
        this.colorIndex = colorIndex;
        this.text = text;
        //change the first character to uppercase!
        this.characters = new String[characters.length];
        // Null or empty entries become empty strings, so drawing has a text for every cell.
        for (int i = 0; i < characters.length; i++) {
            if (TextUtils.isEmpty(characters[i])) {
                this.characters[i] = "";
                continue;
            }
            char first = characters[i].charAt(0);
            // Only ASCII a to z is capitalized: "yi" becomes "Yi", while "ài" stays as given
            // because 'à' is above 'z'.
            if (first < 'a' || first > 'z') {
                this.characters[i] = characters[i];
                continue;
            }
            //first letter is uppercase
            String capital = characters[i].substring(0, 1).toUpperCase();
            this.characters[i] = capital + characters[i].substring(1);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // text stays null until setIdiom succeeds, so nothing is drawn before then.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        if (renderer != null) {
            renderer.drawIdiom(canvas, width, height, colorIndex, text, characters);
        }
    }

    private static class GridRenderer {
        Paint strokePaint;
        Paint fillPaint;
        Paint maskPaint;
        //大字
        Paint boldPaint;
        Drawable background;
        //字体配色
        ArrayList<Pair<Integer, Integer>> colorPairs;
        ArrayList<Bitmap> bitmaps;
        //bitmap source and destination rects
        Rect srcRect;
        Rect dstRect;
        Context context;

        public GridRenderer(Context context) {
            this.context = context;
            initResources();
        }

        void initResources() {
            colorPairs = new ArrayList<Pair<Integer, Integer>>();
            // In each pair, first is the fill colour and second is the outline colour drawn under
            // it. The table has twelve entries.
            colorPairs.add(Pair.create(0xfffd6461, 0xfffc3d39));
            colorPairs.add(Pair.create(0xfff7a650, 0xfffc982f));
            colorPairs.add(Pair.create(0xfff4cd56, 0xfffdcc37));
            colorPairs.add(Pair.create(0xff71ca58, 0xff7bdb5d));
            colorPairs.add(Pair.create(0xff00ffff, 0xff8e8e91));
            colorPairs.add(Pair.create(0xff51baf2, 0xff35b2f5));
            colorPairs.add(Pair.create(0xffd08ce0, 0xffcb78df));
            colorPairs.add(Pair.create(0xffe1e2e4, 0xff8e8e91));
            colorPairs.add(Pair.create(0xfff0dac2, 0xff8e8e91));
            colorPairs.add(Pair.create(0xffcacbd0, 0xff8e8e91));
            colorPairs.add(Pair.create(0xfff7d2cc, 0xff8e8e91));
            colorPairs.add(Pair.create(0xffffffff, 0xffa6a6a6));
            Drawable drawable = context.getResources().getDrawable(R.drawable.bg_answer, null);
            // Alpha 128 draws the background at about half opacity.
            drawable.setAlpha(128);
            drawable.invalidateSelf();
            background = drawable;
            //Paint of grid lines
            Paint strokePaint = new Paint();
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
            // The grid line width is a fixed 5 pixels and is not scaled by screen density.
            strokePaint.setStrokeWidth(5.0f);
            strokePaint.setAlpha(128);
            strokePaint.setAntiAlias(true);
            this.strokePaint = strokePaint;
            //Paint of small characters
            Paint fillPaint = new Paint();
            fillPaint.setColor(Color.WHITE);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setTypeface(Typeface.DEFAULT);
            fillPaint.setTextAlign(Paint.Align.CENTER);
            fillPaint.setAntiAlias(true);
            this.fillPaint = fillPaint;
            //Paint of big characters
            MaskFilter bigMaskFilter = createMaskFilter(context, 1);
            Paint boldPaint = new Paint();
            boldPaint.setColor(Color.WHITE);
            boldPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
            boldPaint.setTextAlign(Paint.Align.CENTER);
            boldPaint.setAntiAlias(true);
            boldPaint.setMaskFilter(bigMaskFilter);
            this.boldPaint = boldPaint;
            MaskFilter maskFilter = createMaskFilter(context, 1);
            Paint maskPaint = new Paint();
            maskPaint.setMaskFilter(maskFilter);
            // SRC_IN keeps overlay pixels only where earlier drawing left alpha, so the bitmap
            // shows through the shapes already on the layer.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            this.maskPaint = maskPaint;
            this.srcRect = new Rect();
            this.dstRect = new Rect();
        }

        /**
         * width and height are the size of one cell. The annotation is drawn in the top 28% band
         * at 12% of the height, and the big character at 61.8% of the height, centred on the whole
         * cell. Each text is drawn twice, outline first and then fill, so the outline colour stays
         * as a rim around the fill.
         */
        void drawCharacter(Canvas canvas, int colorIndex, char bigChar, String chars, int width, int height) {
            {
                //small first!
                fillPaint.setTextSize(height * 0.12f);
                Paint.FontMetrics metrics = fillPaint.getFontMetrics();
                // This is the font's line height, not a baseline. Suppose height 200 gives text
                // size 24, top -25 and bottom 6: the height is 31, middleLine is 56, and textY =
                // 56 - 12.5 - 6 = 37.5.
                final float baseLine = metrics.bottom - metrics.top;
                final int middleLine = (int) (0.28f * height);
                //计算一个恰当地Y坐标
                final float textY = middleLine - (middleLine - baseLine) / 2f - metrics.bottom;

                // The modulo wraps the index: 13 selects entry 1 of the twelve pairs.
                Pair<Integer, Integer> colors = colorPairs.get(colorIndex % colorPairs.size());
                //绘制边框文字
                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setColor(colors.second);
                canvas.drawText(chars, width / 2, textY, fillPaint);
                //绘制实体文字
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(colors.first);
                canvas.drawText(chars, width / 2, textY, fillPaint);
            }

            String bigText = String.valueOf(bigChar);

            { //Big Character later
                boldPaint.setTextSize(height * 0.618f);
                Paint.FontMetrics metrics = boldPaint.getFontMetrics();
                final float baseLine = metrics.bottom - metrics.top;
                // Using the full height as middleLine centres the big character's line box in the
                // whole cell rather than below the annotation.
                final int middleLine = height;
                //计算一个恰当地Y坐标
                final float textY = middleLine - (middleLine - baseLine) / 2f - metrics.bottom;

                Pair<Integer, Integer> colors = colorPairs.get(colorIndex % colorPairs.size());
                //绘制边框文字
                boldPaint.setStyle(Paint.Style.STROKE);
                boldPaint.setColor(colors.second);
                canvas.drawText(bigText, width / 2, textY, boldPaint);
                //绘制实体文字
                boldPaint.setStyle(Paint.Style.FILL);
                boldPaint.setColor(colors.first);
                canvas.drawText(bigText, width / 2, textY, boldPaint);
            }
        }

        void drawIdiom(Canvas canvas, int width, int height, int colorIndex, String text, String[] actualLetters) {
            //drawColor with no alpha!
            canvas.drawColor(Color.TRANSPARENT);
            // The grid is a square of side min(0.8·width, 0.8·height). For 500x300 that is
            // min(400, 240) = 240, giving oneSize 120, xPad 130 and yPad 30, so the square is
            // centred.
            int minSize = (int) (width * 0.8);
            int alt2H = (int) (height * 0.8);
            if (minSize > alt2H) {
                minSize = alt2H;
            }
            // Integer halving drops one pixel when minSize is odd.
            int oneSize = minSize / 2;
            int xPad = (width - minSize) / 2, yPad = (height - minSize) / 2;
            // This save pairs with the final restore. Each cell after the first saves and restores
            // around its own translate, so the offsets do not add up.
            canvas.save();
            canvas.translate(xPad, yPad);
            {
                {
                    // Index 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right, the same
                    // in text and actualLetters.
                    char c = text.charAt(0);
                    drawCharacter(canvas, colorIndex, c, actualLetters[0], oneSize, oneSize);
                }
                {
                    canvas.save();
                    canvas.translate(oneSize, 0);
                    char c = text.charAt(1);
                    drawCharacter(canvas, colorIndex, c, actualLetters[1], oneSize, oneSize);
                    canvas.restore();
                }
                {
                    canvas.save();
                    canvas.translate(0, oneSize);
                    char c = text.charAt(2);
                    drawCharacter(canvas, colorIndex, c, actualLetters[2], oneSize, oneSize);
                    canvas.restore();
                }
                {
                    canvas.save();
                    canvas.translate(oneSize, oneSize);
                    char c = text.charAt(3);
                    drawCharacter(canvas, colorIndex, c, actualLetters[3], oneSize, oneSize);
                    canvas.restore();
                }
            }
            {
                //draw a background photo!-- canvas can translate!
                background.setBounds(0, 0, minSize, minSize);
                background.draw(canvas);
                //grid
                canvas.drawLine(0, oneSize, minSize, oneSize, strokePaint);
                canvas.drawLine(oneSize, 0, oneSize, minSize, strokePaint);
            }
            {
                //overlay bitmap through the mask paint
                Bitmap bitmap = null;
                // If the list is null or empty, no overlay is drawn. Otherwise the bitmap is
                // chosen by the same modulo as the colours.
                if (bitmaps != null && !bitmaps.isEmpty()) {
                    bitmap = bitmaps.get(colorIndex % bitmaps.size());
                }
                if (bitmap != null) {
                    // The whole bitmap is scaled onto the grid square, using rects kept across
                    // draws instead of new ones per frame.
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    dstRect.set(0, 0, minSize, minSize);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, maskPaint);
                }
            }
            canvas.restore();
        }
    }

    // maskType: 0:blur, otherwise emboss
    @SuppressWarnings("SameParameterValue")
    public static MaskFilter createMaskFilter(Context context, int maskType) {
        // Filter sizes scale with the smaller screen dimension. With 1080, the blur radius is
        // 19.44, and the emboss gets ambient 0.1, specular 5.0 and blur radius 5.0.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        //use the smaller screen dimension
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int screenSize = screenWidth > screenHeight ? screenHeight : screenWidth;
        if (maskType == 0) {
            BlurMaskFilter.Blur blurStyle = BlurMaskFilter.Blur.INNER;
            return new BlurMaskFilter(screenSize * 0.018f, blurStyle);
        } else {
            // The light direction vector is shared by x, y and z, so light falls diagonally on the
            // glyph edges.
            float[] direction = new float[]{10, 10, 10};
            return new EmbossMaskFilter(direction, screenSize * 9.259259e-05f, screenSize * 0.0046296297f, screenSize * 0.0046296297f);
        }
    }


}
