/*
 * Applies a ParagraphStyle to a preview. The container gets padding, a background color or texture
 * and a tinted frame drawable, and the TextView gets typeface, size, color, spacing, padding and
 * alignment. applySpans then recolors the image and line-drawable spans already in the text. apply
 * runs layout, frame and style in that order and places the padding by mode: in edit mode it goes
 * on the preview container, otherwise on the text view, and never on both. Lengths in the style
 * are in dp and are converted to pixels with DensityUtils.
 */
package com.prirerix.pudding.span;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prirerix.pudding.color.ColorPalette;
import com.prirerix.pudding.compose.config.ParagraphStyle;
import com.prirerix.pudding.frame.Frame;
import com.prirerix.pudding.frame.FrameManager;
import com.prirerix.pudding.drawable.InsetDrawableWrapper;
import com.prirerix.pudding.font.FontManager;
import com.prirerix.pudding.utils.DensityUtils;
import com.prirerix.pudding.widget.PreviewLayout;

import palette.color.ColorScheme;

public class TextStyler {

    public static final void apply(Context context, ParagraphStyle paraStyle, PreviewLayout preview, TextView textview, boolean isEdit) {
        applyLayout(context, preview, paraStyle, isEdit);
        applyFrame(context, preview, paraStyle);
        applyStyle(context, textview, paraStyle, !isEdit);
    }

    static void applyStyle(Context context, TextView view, ParagraphStyle paraStyle, boolean fullPadding) {
        // font type, size and color
        String font = paraStyle.getFont();
        Typeface tf = FontManager.getInstance().loadTypeface(font);
        view.setTypeface(tf);
        view.setTextSize(paraStyle.getTextSize());
        int txtColor = paraStyle.getTextColorValue();
        view.setTextColor(txtColor);
        view.setHighlightColor(ColorPalette.getHighlightColor(txtColor));
        // line and letter spacing
        view.setLineSpacing(0, 1.0f * paraStyle.getLineMultiplier() / 100);
        view.setLetterSpacing((paraStyle.getLetterMultiplier() - 100) * 1.0f / 100);
        // padding
        int left = 0, top = 0, right = 0, bottom = 0;
        // When padding is not wanted here, all four sides are set to 0, so padding from an earlier
        // call does not linger.
        if (fullPadding) {
            left = (int) DensityUtils.dpToPx(paraStyle.getPaddingLeft());
            top =  (int) DensityUtils.dpToPx(paraStyle.getPaddingTop());
            right = (int) DensityUtils.dpToPx(paraStyle.getPaddingLeft());
            bottom = (int) DensityUtils.dpToPx(paraStyle.getPaddingTop());
        }
        view.setPadding(left, top, right, bottom);
        // text align
        Layout.Alignment align = paraStyle.getAlignment();
        // ALIGN_CENTER maps to center and ALIGN_OPPOSITE to text end; ALIGN_NORMAL or any other
        // value falls back to text start, which is the only alignment where IndentTabStop indents.
        int alignment = align == Layout.Alignment.ALIGN_CENTER ? View.TEXT_ALIGNMENT_CENTER : View.TEXT_ALIGNMENT_TEXT_START;
        alignment = align == Layout.Alignment.ALIGN_OPPOSITE ? View.TEXT_ALIGNMENT_TEXT_END : alignment;
        view.setTextAlignment(alignment);
    }

    static void applyFrame(Context context, PreviewLayout preview, ParagraphStyle paraStyle) {
        InsetDrawableWrapper frameHolder = preview.getFrameDrawable();
        String frameName = paraStyle.getFrame();
        Frame frameInfo = FrameManager.getInstance().findFrame(frameName);
        int frameResId = FrameManager.getInstance().resourceIdOf(frameInfo);
        // A frame name that resolves to no resource id clears the wrapper, which removes any
        // earlier frame.
        if (frameResId == 0) {
            frameHolder.wrap(null);
        } else {
            Drawable frame = context.getResources().getDrawable(frameResId, null);
            int bgColorValue = ColorPalette.resolveColor(paraStyle.getBgColorValue());
            // The frame is tinted with a blend of the text color and the resolved background
            // color, and its dp margins become the insets of the wrapper.
            int color = FrameManager.blendColors(paraStyle.getTextColorValue(), bgColorValue);
            frame.setColorFilter(FrameManager.getInstance().tintFilter(color));
            // 处理固定边距
            Frame.Insets insets = frameInfo.getMargin();
            int top = (int) DensityUtils.dpToPx(insets.top);
            int left = (int)  DensityUtils.dpToPx(insets.left);
            int bottom = (int)  DensityUtils.dpToPx(insets.bottom);
            int right = (int)  DensityUtils.dpToPx(insets.right);

            frameHolder.wrap(frame, left, top, right, bottom);
        }
    }

    static void applyLayout(Context context, PreviewLayout preview, ParagraphStyle paraStyle, boolean fullPadding) {
        // padding
        int left = 0, top = 0, right = 0, bottom = 0;
        if (fullPadding) {
            left = (int) DensityUtils.dpToPx(paraStyle.getPaddingLeft());
            top = (int) DensityUtils.dpToPx(paraStyle.getPaddingTop());
            right = (int) DensityUtils.dpToPx(paraStyle.getPaddingLeft());
            bottom = (int) DensityUtils.dpToPx(paraStyle.getPaddingTop());
        }
        preview.setPadding(left, top, right, bottom);
        // 背景色
        int bgColor = paraStyle.getBgColorValue();
        bgColor = ColorPalette.resolveColor(bgColor);
        preview.setBackgroundColor(bgColor);
        // 背景纹理
        String texture = paraStyle.getBgTexture();
        int textureResId = 0;
        // An empty texture name skips the lookup. When a texture resource is found, it replaces
        // the plain color background set just above; otherwise the color stays.
        if (!TextUtils.isEmpty(texture)) {
            textureResId = ColorPalette.getInstance().resourceIdByName(texture);
        }
        if (textureResId != 0) {
            preview.setBackground(context.getResources().getDrawable(textureResId, null));
        }
    }

    public static final void applySpans(Context context, ParagraphStyle paraStyle, TextView view) {
        CharSequence text = view.getText();
        // Only spanned text can carry spans, so plain text is left untouched.
        if (!(text instanceof Spanned)) {
            return;
        }
        // 设置图片颜色
        Spanned spanTxt = (Spanned) text;
        int length = spanTxt.length();
        ImageSpan[] spans = spanTxt.getSpans(0, length, ImageSpan.class);
        if (spans != null && spans.length != 0) {
            ColorScheme scheme = new ColorScheme(paraStyle.getTextColorValue());
            // The AND keeps the RGB of the scheme color and lowers the alpha, so 0xFF336699
            // becomes 0x40336699, and each image span is recolored through SRC_IN to a faint
            // version of that color.
            int color = scheme.getColor() & 0x40FFFFFF;
            for(ImageSpan span : spans) {
                Drawable emoji = span.getDrawable();
                if (null != emoji) {
                    Drawable draw = span.getDrawable();
                    draw.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
        // 设置 LineDrawableSpan 的颜色
        LineDrawableSpan[] draws = spanTxt.getSpans(0, spanTxt.length(), LineDrawableSpan.class);
        // Without line-drawable spans nothing more is done. Otherwise each span is bound to this
        // view and, on API 25 and later, its drawable is tinted with the full text color.
        if (null == draws || draws.length == 0) {
            return;
        }
        int color = paraStyle.getTextColorValue();
        for(LineDrawableSpan span : draws) {
            span.setTextView(view);
            Drawable d = span.getDrawable();
            if (null != d && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                DrawableCompat.setTint(d, color);
                DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
            }
        }
    }

}
