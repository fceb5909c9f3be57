/*
 * Pairs a string name with an int value, both final.
 */
package com.prirerix.pudding.compose.event;

public class NamedValue {

    public final String name;
    public final int value;

    public NamedValue(String name,int value){
        this.name = name;
        this.value = value;
    }
}
