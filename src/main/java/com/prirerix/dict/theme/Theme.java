/*
 * Gson-mapped theme entry with a name, a foreground color string and a separate flag; the color
 * string is parsed once and then cached.
 */
package com.prirerix.dict.theme;

import android.graphics.Color;
import android.text.TextUtils;

import com.prirerix.pudding.color.ColorCodec;
import com.prirerix.pudding.model.Item;

import com.google.gson.annotations.SerializedName;

public class Theme extends Item
{
    @SerializedName("name")
    String  name;

    @SerializedName("fgColor")
    String  fgColor;

    @SerializedName("separate")
    boolean separate;

    transient int colorCache;

    public String getName()
    {
        return name;
    }

    public int getColor()
    {
        // Zero marks an empty cache, so a color that parses to 0 is parsed again on every call; an
        // empty string yields white.
        int c = colorCache;
        if (c != 0) return  c;

        c = TextUtils.isEmpty(fgColor) ? Color.WHITE : ColorCodec.parseColor(fgColor);
        colorCache = c;
        return colorCache;
    }

    public boolean isSeparate()
    {
        return separate;
    }

    protected Theme()
    {
        super(null);
    }
}
