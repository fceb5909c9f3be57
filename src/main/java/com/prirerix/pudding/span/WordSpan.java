/*
 * Clickable span that carries a type tag and a text, such as a word or a title, and styles its
 * range with optional fake bold and underline. The two-argument constructor turns both styles on.
 */
package com.prirerix.pudding.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class WordSpan extends ClickableSpan {

    String type;
    String text;
    boolean bold;
    boolean underline;


    WordSpan(String type, String text) {
        this(type, text, true, true);
    }

    WordSpan(String type, String text, boolean bold, boolean underline) {
        this.type = type;
        this.text = text;
        this.bold = bold;
        this.underline = underline;
    }


    public String getType() {
        return type;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public String getText() {
        return text;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /**
     * The body is empty, so tapping the span does nothing in this class.
     */
    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (bold) {
            ds.setFakeBoldText(true);
        }

        if (underline) {
            ds.setUnderlineText(true);
        }
    }

}
