/*
 * Carries one colour choice with its source tag, label, ARGB value and palette index; the
 * background fragments fill it and post it on EventBus.
 */
package com.prirerix.pudding.compose.event;

public class ColorPickEvent {

    /** 取色来源: 1.usual-常用颜色 2.plate-调色板 3. picker-取色器 */
    public final String source;
    /** 颜色标签 */
    public final String label;
    /** 颜色值 */
    public final int color;
    /** 颜色索引 */
    public final int colorIndex;

    /**
     * The label is set to an empty string, never null, in this form; the background fragments all
     * use it.
     */
    public ColorPickEvent(String source,int color,int colorIndex){
        this.source = source;
        this.label = "";
        this.color = color;
        this.colorIndex = colorIndex;
    }

    public ColorPickEvent(String source,String label,int color,int colorIndex){
        this.source = source;
        this.label = label;
        this.color = color;
        this.colorIndex = colorIndex;
    }

}
