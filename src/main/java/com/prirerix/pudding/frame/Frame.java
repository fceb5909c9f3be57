/*
 * Describes one frame as Gson fills it from JSON: a name, a uri naming a drawable, a scale, and
 * two sets of insets. Its getters replace null or out-of-range values with defaults, and
 * getTotalInsets adds margin and padding side by side and keeps the result.
 */
package com.prirerix.pudding.frame;

import com.google.gson.annotations.SerializedName;
import com.prirerix.pudding.model.Item;

public class Frame extends Item {

    /**
     * Four edge sizes. The constructor takes them in top, left, bottom, right order, not the
     * clockwise order.
     */
    public static class Insets {

        @SerializedName("top")
        public int top;

        @SerializedName("left")
        public int left;

        @SerializedName("bottom")
        public int bottom;

        @SerializedName("right")
        public int right;

        public Insets() {
            this(0, 0, 0, 0);
        }

        public Insets(int top, int left, int bottom, int right) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }
    }


    /**
     * Gson neither reads nor writes this transient field. It is filled on the first getTotalInsets
     * call.
     */
    transient Insets totalInsets;

    @SerializedName("name")
    String name;

    @SerializedName("uri")
    String uri = "";

    @SerializedName("scale")
    float scale = 1f;

    /**
     * These initial values apply to frames made through the constructor, such as the default
     * frame.
     */
    @SerializedName("margin")
    Insets margin = new Insets(16, 24, 16, 24);

    @SerializedName("padding")
    Insets padding = new Insets(0, 0, 0, 0);


    public Frame(String id) {
        super(id);
    }


    public void setName(String name) {
        this.name = name;
    }

    /**
     * Computed once from getMargin and getPadding, so a null margin or padding counts as zero.
     * Later changes to margin or padding do not change the cached result. Example: margin
     * 16,24,16,24 plus padding 0,0,0,0 gives 16,24,16,24.
     */
    public Insets getTotalInsets() {
        if(totalInsets == null) {
            int top = getMargin().top + getPadding().top;
            int left = getMargin().left + getPadding().left;
            int bottom = getMargin().bottom + getPadding().bottom;
            int right = getMargin().right + getPadding().right;
            totalInsets = new Insets(top, left, bottom, right);
        }
        return totalInsets;
    }

    public Insets getMargin() {
        if(margin == null) {
            margin = new Insets();
        }
        return margin;
    }

    public String getName() {
        return name;
    }

    public Insets getPadding() {
        if(padding == null) {
            padding = new Insets();
        }
        return padding;
    }

    /**
     * Clamps to the range 0..1: a scale of 1.5 returns 1.0, and -0.2 returns 0.
     */
    public float getScale() {
        if (scale < 0) {
            return 0f;
        }
        if (scale > 1) {
            return 1.0f;
        }
        return scale;
    }

    /**
     * Never returns null; a missing uri reads as an empty string.
     */
    public String getUri() {
        return uri == null ? "" : uri;
    }

}
