package com.prirerix.pudding.color;

import android.graphics.Color;

import com.calvera.cidian.App;

/**
 * The colour palette offered by the format panel (rows of swatches), and the textures by name.
 * A stored colour value from 1 to the palette's size is a palette index.
 */
public class ColorPalette {
    private static ColorPalette instance;

    /**
     * Five rows of five give palette indices 1 to 25. Every row must be as long as the first,
     * which getColor uses as the column count.
     */
    private final int[][] colors = {
            {0xFF000000, 0xFF424242, 0xFF757575, 0xFFBDBDBD, 0xFFFFFFFF},
            {0xFFB71C1C, 0xFFE53935, 0xFFEF9A9A, 0xFFFFEBEE, 0xFFFEFEFC},
            {0xFF0D47A1, 0xFF031761, 0xFF64B5F6, 0xFFE3F2FD, 0xFFF5F9FF},
            {0xFF1B5E20, 0xFF43A047, 0xFFA5D6A7, 0xFFE8F5E9, 0xFFF6FBF6},
            {0xFFE65100, 0xFFFB8C00, 0xFFFFCC80, 0xFFFFF3E0, 0xFFFFFBF5},
    };

    public static ColorPalette getInstance() {
        if (instance == null) {
            instance = new ColorPalette();
        }
        return instance;
    }

    /**
     * Returns the array itself, so a caller that changes it changes the palette.
     */
    public int[][] getColors() {
        return colors;
    }

    /** The colour of a 1-based palette index (row by row); black outside the palette. */
    public static int getColor(int index) {
        int[][] rows = getInstance().colors;
        int columns = rows[0].length;
        if (index < 1 || index > rows.length * columns) {
            return Color.BLACK;
        }
        // Index 7 gives row (7-1)/5 = 1 and column (7-1)%5 = 1, which is 0xFFE53935.
        return rows[(index - 1) / columns][(index - 1) % columns];
    }

    /** A stored colour as drawn: a palette index gives its colour, anything else is ARGB. */
    public static int resolveColor(int value) {
        int[][] rows = getInstance().colors;
        // The ARGB values 1 to 25 are read as palette indices, so they cannot be stored as literal
        // colours.
        return value >= 1 && value <= rows.length * rows[0].length ? getColor(value) : value;
    }

    /** Selection highlight for text of that colour: the colour at a quarter opacity. */
    public static int getHighlightColor(int textColor) {
        // & binds before |, so the alpha is replaced: 0xFFE53935 becomes 0x40E53935.
        return textColor & 0x00FFFFFF | 0x40000000;
    }

    /** The drawable of the texture with that name, or 0. */
    public int resourceIdByName(String name) {
        return App.getInstance().getResources().getIdentifier(name, "drawable",
                App.getInstance().getPackageName());
    }
}
