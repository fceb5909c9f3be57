/*
 * Wraps a Context so a view's materialThemeOverlay style, read from its XML attributes or default
 * style, takes effect, and then puts the view's own android:theme or app:theme on top of it. wrap
 * is the only public entry point. Each private helper reads one attribute set into a TypedArray,
 * takes the resource id and recycles the array. When no overlay is set, or the context is already
 * a wrapper holding that same overlay, the context passed in is returned unchanged.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * 包装 ThemeOverlay 主题。
 */

public class MaterialThemeOverlay {
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = new int[]{android.R.attr.theme, R.attr.theme};
    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = new int[]{R.attr.materialThemeOverlay};

    /**
     * 读取 android:theme，没有则读取 app:theme。
     *
     * @return Resource ID of the theme, 0 is returned if none exists
     */
    @StyleRes
    private static int obtainAndroidThemeOverlayId(
            @NonNull Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
        int androidTheme = array.getResourceId(0, 0);
        int appTheme = array.getResourceId(1, 0);
        array.recycle();
        return androidTheme != 0 ? androidTheme : appTheme;
    }

    /**
     * Gets the app:materialThemeOverlay theme overlay.
     *
     * @return Resource ID of the overlay theme, 0 is returned if none exists
     */
    @StyleRes
    private static int obtainMaterialThemeOverlayId(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        // defStyleAttr and defStyleRes are passed so that an overlay set in a default style is
        // found, not only one written directly in the layout.
        TypedArray array = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        int result = array.getResourceId(0, 0);
        array.recycle();
        return result;
    }

    @NonNull
    public static Context wrap(
            @NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // 读取 ThemeOverlay 叠加属性。
        int themeOverlayAttrId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
        // If wrap is called on a context it already returned, this check stops a second identical
        // wrapper from being stacked on top.
        boolean alreadyApplied =
                context instanceof ContextThemeWrapper
                        && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayAttrId;
        // 应用主题到上下文实例。
        if (themeOverlayAttrId != 0 && !alreadyApplied) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, themeOverlayAttrId);
            // The view's theme is read from the original context and applied with force=true, so
            // its values override any matching ones from the overlay.
            int themeOverlayId = obtainAndroidThemeOverlayId(context, attrs);
            if (themeOverlayId != 0) {
                wrapper.getTheme().applyStyle(themeOverlayId, true);
            }
            return wrapper;
        }
        return context;
    }
}
