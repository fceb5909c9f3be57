/*
 * Describes one display scheme read from JSON by Gson: the sample text, its colors, alignment,
 * font, text size, padding, line and letter multipliers, and an optional preferred style. Several
 * getters turn stored strings into platform values and replace empty or non-positive values with
 * fixed defaults. The rendered display text is built lazily from HTML, cached, and cleared
 * whenever the text changes.
 */
package com.prirerix.pudding.scheme;

import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Layout.Alignment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.prirerix.pudding.color.ColorCodec;
import com.prirerix.pudding.model.Item;

public class Scheme extends Item {

    /**
     * Preferred style block read from the scheme's prefer key; SchemeManager copies all of its
     * values onto the scheme when its font name matches an installed font.
     */
    public static class Style {
        @SerializedName("fontName")
        public String fontName;
        @SerializedName("textSize")
        public int textSize;
        @SerializedName("paddingLeft")
        public int paddingLeft;
        @SerializedName("paddingRight")
        public int paddingRight;
        @SerializedName("paddingTop")
        public int paddingTop;
        @SerializedName("paddingBottom")
        public int paddingBottom;
        @SerializedName("lineMultiplier")
        public int lineMultiplier;
        @SerializedName("letterMultiplier")
        public int letterMultiplier;
    }

    @SerializedName("name")
    String title = "";
    @SerializedName("text")
    String text = "";

    @SerializedName("textColor")
    String textColor = "#000000";

    @SerializedName("bgColor")
    String bgColor = "#00000000";

    @SerializedName("bgTexture")
    String bgTexture = "";

    @SerializedName("frame")
    String frame = "";

    /**
     * Read by getAlignment, where center and opposite match case-insensitively and any other value
     * gives normal alignment.
     */
    @SerializedName("align")
    String align = "normal";

    @SerializedName("font")
    String font = "";

    @SerializedName("textSize")
    int textSize = 20;

    @SerializedName("paddingLeft")
    int paddingLeft = 36;

    @SerializedName("paddingRight")
    int paddingRight = 36;

    @SerializedName("paddingTop")
    int paddingTop = 18;

    @SerializedName("paddingBottom")
    int paddingBottom = 18;

    @SerializedName("lineMultiplier")
    int lineMultiplier = 120;

    @SerializedName("letterMultiplier")
    int letterMultiplier = 100;

    @SerializedName("prefer")
    Style preferStyle = null;

    /**
     * Cache for getDisplayText; transient keeps Gson from reading or writing it, and setText
     * resets it to null.
     */
    transient CharSequence displayText = null;

    public Scheme(String id) {
        super(id);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Alignment getAlignment() {
        if (TextUtils.isEmpty(this.align)) {
            return Alignment.ALIGN_NORMAL;
        }
        else if (align.equalsIgnoreCase("center")) {
            return Alignment.ALIGN_CENTER;
        }
        else if (align.equalsIgnoreCase("opposite")) {
            return Alignment.ALIGN_OPPOSITE;
        }
        return Alignment.ALIGN_NORMAL;
    }

    public void setText(String text) {
        this.text = text;
        this.displayText = null;
    }

    public int getBgColor() {
        if (TextUtils.isEmpty(this.bgColor)) {
            return Color.TRANSPARENT;
        }
        return ColorCodec.parseColor(bgColor);
    }

    public String getBgTexture() {
        return (bgTexture == null ? "" : bgTexture);
    }

    public String getFont() {
        return (font == null ? "" : font);
    }

    public String getFrame() {
        if (TextUtils.isEmpty(frame)) {
            return "";
        }
        return frame;
    }

    public int getLetterMultiplier() {
        // A zero or negative value, which a copied style can produce, falls back to 100.
        if (letterMultiplier <= 0) {
            return 100;
        }
        return letterMultiplier;
    }

    public int getLineMultiplier() {
        if (lineMultiplier <= 0) {
            return 100;
        }

        return lineMultiplier;
    }

    public String getTitle() {
        return title;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public Style getPreferStyle() {
        return preferStyle;
    }

    public CharSequence getDisplayText() {
        if (this.displayText != null) {
            return displayText;
        }
        String text = this.text;
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        // The two-argument fromHtml exists from API 24, and older releases use the single-argument
        // form. Null or empty text is rendered as an empty string.
        this.displayText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(text);
        // Long text is cut to its first 64 characters plus an ellipsis, so 100 rendered characters
        // become 67.
        if (this.displayText.length() > 64) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(this.displayText.subSequence(0, 64));
            sb.append("...");

            this.displayText = sb;
        }
        return this.displayText;
    }

    public int getTextColor() {
        if (TextUtils.isEmpty(this.textColor)) {
            return Color.BLACK;
        }
        return ColorCodec.parseColor(textColor);
    }

    public int getTextSize() {
        // A non-positive size falls back to 20, the same as the initial value.
        if (textSize <= 0)
            return 20;

        return textSize;
    }
}
