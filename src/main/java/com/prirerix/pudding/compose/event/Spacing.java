/*
 * Holds horizontal and vertical spacing values as final fields.
 */
package com.prirerix.pudding.compose.event;

public class Spacing{

    /** 水平边距 */
    public final int horizontal;
    /** 垂直边距 */
    public final int vertical;

    public Spacing(int horizontal,int vertical) {
        // Passes each value twice, so start equals end and top equals bottom.
        this(horizontal,horizontal,vertical,vertical);
    }

    public Spacing(int start,int end,int top,int bottom){
        // Only start and top are stored, as horizontal and vertical.
        this.horizontal = start;
        this.vertical = top;
    }

}
