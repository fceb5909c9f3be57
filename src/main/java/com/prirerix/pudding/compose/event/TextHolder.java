/*
 * Wraps one string in a final field.
 */
package com.prirerix.pudding.compose.event;

public class TextHolder {

    public final String text;

    public TextHolder(String text){
        this.text = text;
    }
}
