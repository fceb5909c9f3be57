/*
 * Holds an immutable start and end position pair.
 */
package com.prirerix.pudding.compose.event;

public class Range {

    public final int start;
    public final int end;

    public Range(int start,int end){
        this.start = start;
        this.end = end;
    }
}
