package com.prirerix.pudding.decoration;

import android.content.Context;

/**
 * The plain list divider: the same decoration as SectionDividerDecoration, under the name that
 * the list fragments use.
 */
public class DividerDecoration extends SectionDividerDecoration {

    /**
     * Adds nothing; set the divider through the inherited setters.
     */
    public DividerDecoration(Context context) {
        super(context);
    }
}
