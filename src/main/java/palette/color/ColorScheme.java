package palette.color;

import android.graphics.Color;

/**
 * One colour and the colours derived from it (muted, accent, darker, shade), worked out in HSV.
 */
public class ColorScheme {
    private final int color;
    private final boolean dark;

    public ColorScheme(int color) {
        this(color, false);
    }

    /**
     * @param dark whether the shade of this colour is a darker one (else a lighter one)
     */
    public ColorScheme(int color, boolean dark) {
        this.color = color;
        this.dark = dark;
    }

    /**
     * The parameters are in RGBA order, while Color.argb takes alpha first.
     */
    public ColorScheme(int red, int green, int blue, int alpha) {
        this(Color.argb(alpha, red, green, blue));
    }

    public int getColor() {
        return color;
    }

    public int getRed() {
        return Color.red(color);
    }

    public int getGreen() {
        return Color.green(color);
    }

    public int getBlue() {
        return Color.blue(color);
    }

    /** Half the saturation, a little brighter. */
    public ColorScheme toMuted() {
        return derive(1f, 0.5f, 1.15f);
    }

    /** Full saturation at the same hue. */
    public ColorScheme toAccent() {
        // The saturation is multiplied by 1.6 and capped. For example, 0.5 becomes 0.8, and 0.625
        // or more reaches 1.
        return derive(1f, 1.6f, 1.05f);
    }

    public ColorScheme toDarker() {
        return derive(1f, 1f, 0.8f);
    }

    public ColorScheme getShade() {
        // Without dark, the shade is 80% of the saturation and 20% brighter, capped at 1.
        return dark ? toDarker() : derive(1f, 0.8f, 1.2f);
    }

    /**
     * Alpha and the dark flag carry over to the derived colour. Hue is scaled without wrapping,
     * and every caller here passes 1 for it.
     */
    private ColorScheme derive(float hueScale, float saturationScale, float valueScale) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[0] = hsv[0] * hueScale;
        hsv[1] = Math.min(1f, hsv[1] * saturationScale);
        // For example, value 0.9 with 1.15 is capped at 1.
        hsv[2] = Math.min(1f, hsv[2] * valueScale);
        return new ColorScheme(Color.HSVToColor(Color.alpha(color), hsv), dark);
    }
}
