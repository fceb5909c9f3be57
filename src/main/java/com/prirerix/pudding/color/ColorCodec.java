/*
 * Converts colour ints to and from hex text.
 */
package com.prirerix.pudding.color;

import android.graphics.Color;

/**
 * Colours as "#AARRGGBB" / "#RRGGBB" text.
 */
public final class ColorCodec {
    private ColorCodec() {
    }

    public static String encode(int color) {
        // Always eight hex digits including alpha: opaque red 0xFFFF0000 gives "#FFFF0000".
        return String.format("#%08X", color);
    }

    /** Unparseable text gives black. */
    public static int parseColor(String text) {
        // Color.parseColor throws for text it can't read, and catching RuntimeException turns that
        // into black.
        try {
            return Color.parseColor(text);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }
}
