/*
 * Holds a piece of text with its start and end, all mutable.
 */
package com.prirerix.pudding.compose.event;

public class TextRange{
    public String text;
    public int start;
    public int end;

    /**
     * The argument order is start, text, end, not the field order.
     */
    public TextRange(int start,String text,int end){
        this.text = text;
        this.start = start;
        this.end = end;
    }
}
