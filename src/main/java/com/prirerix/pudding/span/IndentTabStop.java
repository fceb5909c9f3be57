/*
 * Supplies a tab stop two ideographic spaces wide, measured with the view's current paint, so tabs
 * indent paragraphs; it gives 0 when there is no view or the text is not start-aligned.
 */
package com.prirerix.pudding.span;

import android.text.style.TabStopSpan;
import android.view.View;
import android.widget.TextView;

// 缩进
public class IndentTabStop implements TabStopSpan {

    TextView view;

    public IndentTabStop(TextView view) {
        this.view = view;
    }

    public void setView(TextView view) {
        this.view = view;
    }

    @Override
    public int getTabStop() {
        if (null == this.view) {
            return 0;
        }
        if (view.getTextAlignment() != View.TEXT_ALIGNMENT_TEXT_START) {
            return 0;
        }
        return (int) view.getPaint().measureText("\u3000\u3000");
    }
}
