package com.prirerix.pudding.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps on the CPU: three box-blur passes each way approach a Gaussian blur.
 */
public final class BlurUtils {
    private BlurUtils() {
    }

    /**
     * @param radius the blur radius in pixels
     * @param reuse  true to blur the bitmap in place when it is mutable; else a blurred copy is made
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius, boolean reuse) {
        // Any copy is made mutable in ARGB_8888 so that setPixels below can write to it.
        Bitmap result = reuse && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        // Two int arrays of width times height are held. A 1000x1000 bitmap needs 8 MB for them.
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three box passes of this size approach a Gaussian of the given radius. For example,
        // radius 9 gives box 3. A radius below 4.5 gives box 1.
        int box = Math.max(1, Math.round(radius / 3));
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            // Horizontal into buffer, then vertical back into pixels, so every pass ends in
            // pixels. The vertical call swaps length and lines, and uses step width and stride 1.
            boxBlur(pixels, buffer, width, height, box, 1, width);
            boxBlur(buffer, pixels, height, width, box, width, 1);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours within r along one direction: a line has length
     * pixels spaced step apart, and lines start stride apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int stride) {
        for (int line = 0; line < lines; line++) {
            int start = line * stride;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0;
                // Edges average over fewer pixels instead of padding. At i = 0 with r = 3, only 4
                // pixels count.
                int from = Math.max(0, i - r);
                int to = Math.min(length - 1, i + r);
                for (int j = from; j <= to; j++) {
                    int c = in[start + j * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                }
                int n = to - from + 1;
                // Integer division rounds each channel down. Sums of up to 255 times (2r+1) fit
                // easily in an int.
                out[start + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
    }
}
