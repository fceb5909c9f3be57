package com.prirerix.pudding.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.widget.TextView;

/**
 * Draws one drawable behind every line the span covers, in a single pass on the span's first line
 * in view.
 */
public class LineDrawableSpan implements LineBackgroundSpan {

    Drawable drawable;
    TextView textView;
    String tag;


    public LineDrawableSpan() {
        this(null, null);
    }

    public LineDrawableSpan(TextView textView, Drawable drawable) {
        this.textView = textView;
        this.drawable = drawable;
    }


    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setTextView(TextView view) {
        this.textView = view;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }


    /**
     * @param c        the canvas, with clipping set if the span's bounds don't cover the entire line (e.g. if this span doesn't start or end on this line)
     * @param p        the paint, with the color set to the initial foreground color of the first glyph
     * @param left     the minimum x position to draw this chunk of background at (some of the line above may be to the left of this)
     * @param right    the maximum x position to draw this chunk of background at
     * @param top      the top of the line containing this span, including line spacing added if any; may be modified to also include any padding added above and below the text
     * @param baseline the baseline of the line; may be modified too
     * @param bottom   the bottom of the line containing this span, including line spacing added if any; may be modified too
     * @param text     the text whose background is being drawn; use getSpanStart() and getSpanEnd() to get the actual range corresponding to this span instance
     * @param start    the start of the text on the line
     * @param end      the end of the text on the line
     * @param lnum     the number of the text line on the layout, always at least 0
     */
    @Override
    public void drawBackground(Canvas c, Paint p,
                               int left, int right,
                               int top, int baseline, int bottom,
                               CharSequence text,
                               int start, int end, int lnum) {
        // Nothing is drawn until both the drawable and the TextView are set, which the no-argument
        // constructor leaves null.
        if (drawable == null) {
            return;
        }
        if (textView == null) {
            return;
        }
        if (!(text instanceof Spanned)) {
            return;
        }

        // The line numbers come from the TextView's current layout, so this assumes the span sits
        // in that TextView's own text.
        Layout layout = textView.getLayout();
        Spanned spanned = (Spanned) text;
        int spanStart = spanned.getSpanStart(this);
        int spanEnd = spanned.getSpanEnd(this);
        int startLine = layout.getLineForOffset(spanStart);
        // The end offset is exclusive: the span's last character sets its last line, so a closing
        // line break does not reach the line below.
        int endLine = layout.getLineForOffset(spanEnd > spanStart ? spanEnd - 1 : spanEnd);

        // 起始行之后的行，不绘制背景; but when the first line is scrolled out of the clip, the
        // first line in view draws the block from the span's top instead.
        if(lnum > startLine) {
            if(lnum > layout.getLineForVertical(Math.max(c.getClipBounds().top, 0))) {
                return;
            }
            top = layout.getLineTop(startLine);
        }

        // For a span over several lines, bottom is stretched to the last line's bottom so one draw
        // covers the whole block.
        if(startLine != endLine) {
            bottom = layout.getLineBottom(endLine);
        }

        // 修正绘制高度
        int offset = (textView.getLineHeight() - textView.getPaint().getFontMetricsInt(null)) / 2;
        drawable.setBounds(left, top - offset, right, bottom - offset);
        drawable.draw(c);
    }

}
