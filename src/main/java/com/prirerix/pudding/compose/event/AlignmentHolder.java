/*
 * Wraps a Layout.Alignment in a final field so it can be passed as a single object.
 */
package com.prirerix.pudding.compose.event;

import android.text.Layout;

public class AlignmentHolder {

    public final Layout.Alignment alignment;

    public AlignmentHolder(Layout.Alignment alignment){
        this.alignment = alignment;
    }
}
