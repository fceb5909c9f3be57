/*
 * Wraps a single int in a final field.
 */
package com.prirerix.pudding.compose.event;

public class IntHolder {

    public final int value;

    public IntHolder(int value){
        this.value = value;
    }
}
