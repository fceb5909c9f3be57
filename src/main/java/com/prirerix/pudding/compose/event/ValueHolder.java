/*
 * Wraps one FontEntry in a final field.
 */
package com.prirerix.pudding.compose.event;

import com.prirerix.pudding.font.FontEntry;

public class ValueHolder {

    public final FontEntry value;

    public ValueHolder(FontEntry value){
        this.value = value;
    }
}
