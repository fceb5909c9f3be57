/*
 * Holds the paragraph look as raw, Gson-serialized fields and gives defaults through the getters
 * when a field is unset. Unset means null or empty for strings and zero or less for numbers.
 * copyFrom overwrites every field from a Scheme, while the setters change one setting, some in
 * pairs.
 */
package com.prirerix.pudding.compose.config;

import android.text.Layout;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.prirerix.pudding.color.ColorCodec;
import com.prirerix.pudding.scheme.Scheme;

public class ParagraphStyle {

    static final Layout.Alignment defaultAlignment = Layout.Alignment.ALIGN_NORMAL;

    /** 字体名称 */
    @SerializedName("font")
    String font = null;
    /** 字号 */
    @SerializedName("textSize")
    int textSize = 0;
    /** 字色 */
    @SerializedName("textColor")
    String textColor = null;
    /** 背景色 */
    @SerializedName("bgColor")
    String bgColor = null;
    /** 底纹 */
    @SerializedName("bgTexture")
    String bgTexture = null;
    /** 左边距 */
    @SerializedName("paddingLeft")
    int paddingLeft = 0;
    /** 右边距 */
    @SerializedName("paddingRight")
    int paddingRight = 0;
    /** 上边距 */
    @SerializedName("paddingTop")
    int paddingTop = 0;
    /** 下边距 */
    @SerializedName("paddingBottom")
    int paddingBottom = 0;
    /** 段落对齐, normal|opposite|center */
    @SerializedName("align")
    String align = null;
    /** 行距倍数 */
    @SerializedName("lineMultiplier")
    int lineMultiplier = 0;
    /** 字距倍数 */
    @SerializedName("letterMultiplier")
    int letterMultiplier = 0;
    /** 边框 */
    @SerializedName("frame")
    String frame = null;
    /** 风格 */
    @SerializedName("scheme")
    String scheme = null;


    ParagraphStyle(){

    }

    /**
     * A null or empty value and any unknown string both give ALIGN_NORMAL; matching ignores case,
     * so "CENTER" gives ALIGN_CENTER.
     */
    public Layout.Alignment getAlignment(){
        if(TextUtils.isEmpty(align))
            return defaultAlignment;
        else if(align.equalsIgnoreCase("center"))
            return Layout.Alignment.ALIGN_CENTER;
        else if(align.equalsIgnoreCase("opposite"))
            return Layout.Alignment.ALIGN_OPPOSITE;
        else
            return Layout.Alignment.ALIGN_NORMAL;
    }

    public void setAlignment(Layout.Alignment alignment){
        // Any alignment other than ALIGN_NORMAL or ALIGN_OPPOSITE, null included, is stored as
        // "center".
        align = alignment == Layout.Alignment.ALIGN_NORMAL ? "normal":
                alignment == Layout.Alignment.ALIGN_OPPOSITE ? "opposite" : "center";
    }

    /**
     * Colours are kept as strings made by ColorCodec.encode and read back with
     * ColorCodec.parseColor in getTextColorValue.
     */
    public void setTextColor(int color){
        textColor = ColorCodec.encode(color);
    }

    public void setBgColor(int color){
        bgColor = ColorCodec.encode(color);
    }

    public String getFrame(){
        // Null or empty frames read as "ancient".
        return TextUtils.isEmpty(frame) ? "ancient" : frame;
    }

    public String getFont(){
        return font == null ? "" : font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getTextSize() {
        // Zero or a negative size reads as 20, so setTextSize(0) resets it to the default.
        return textSize <= 0 ? 20 : textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColorValue() {
        // With no stored text colour a fixed ARGB default is returned rather than 0.
        return TextUtils.isEmpty(textColor) ? 0xFF031761 : ColorCodec.parseColor(textColor);
    }

    public int getBgColorValue() {
        return TextUtils.isEmpty(bgColor) ? 0xFFFEFEFC : ColorCodec.parseColor(bgColor);
    }

    public String getScheme(){
        return TextUtils.isEmpty(scheme) ? "rainbow" : scheme;
    }


    public String getBgTexture(){
        // Only null falls back to "wl07"; an empty string is returned as it is, unlike getFrame
        // and getScheme.
        return bgTexture == null ? "wl07" : bgTexture;
    }


    public void setFrame(String frame){
        this.frame = frame;
    }

    public void setScheme(String scheme){
        this.scheme = scheme;
    }


    public void setBgTexture(String bgTexture){
        this.bgTexture = bgTexture;
    }

    public void setPaddingLeft(int padding){
        // Left and right are always set together here, which keeps getPaddingLeft from falling
        // back to its default.
        paddingLeft = padding;
        paddingRight = padding;
    }

    public int getPaddingLeft(){
        // Both sides must be positive: left 10 with right 0, as copyFrom may leave it, reads as
        // 36.
        return paddingLeft >0 && paddingRight > 0 ? paddingLeft : 36;
    }

    public void setPaddingTop(int padding){
        paddingTop = padding;
        paddingBottom = padding;
    }

    public int getPaddingTop(){
        // Same rule as getPaddingLeft: top 12 with bottom 0 reads as 36.
        return paddingTop >0 && paddingBottom > 0 ? paddingTop : 36;
    }

    public int getLineMultiplier() {
        // Zero or less reads as 120, so 0 means the default line spacing.
        return lineMultiplier <= 0 ? 120 : lineMultiplier;
    }

    public void setLineMultiplier(int multiplier) {
        this.lineMultiplier = multiplier;
    }

    public int getLetterMultiplier() {
        return letterMultiplier <= 0 ? 100 : letterMultiplier;
    }

    public void setLetterMultiplier(int multiplier) {
        this.letterMultiplier = multiplier;
    }

    /**
     * Fields are copied raw, so a scheme value of 0 or null here is later replaced by the getter
     * defaults.
     */
    public void copyFrom(Scheme scheme){
        this.scheme = scheme.getId();
        setTextColor(scheme.getTextColor());
        setBgColor(scheme.getBgColor());
        bgTexture = scheme.getBgTexture();
        frame = scheme.getFrame();
        // Goes through setAlignment, so the scheme's alignment is stored as "normal", "opposite"
        // or "center".
        setAlignment(scheme.getAlignment());
        font = scheme.getFont();

        textSize = scheme.getTextSize();

        paddingLeft = scheme.getPaddingLeft();
        paddingRight = scheme.getPaddingRight();
        paddingTop = scheme.getPaddingTop();
        paddingBottom = scheme.getPaddingBottom();

        lineMultiplier = scheme.getLineMultiplier();
        letterMultiplier = scheme.getLetterMultiplier();
    }
}
