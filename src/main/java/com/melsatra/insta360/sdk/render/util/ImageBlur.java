/*
 * Blurs a copy of a bitmap's pixels in two int arrays. Each pass runs a horizontal box blur into
 * the spare array, then a vertical one back, so the main array holds the result after every pass.
 */
package com.melsatra.insta360.sdk.render.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur run three times (close to a gaussian of the radius).
 */
public class ImageBlur {

    /**
     * Returns a new blurred bitmap, or the same bitmap when the radius is below 1.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        // A null source comes back as null, without an error.
        if (source == null || radius < 1) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        // The result is always ARGB_8888, whatever the source's config.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // Near the borders the window is cut off rather than padded. For example, with r=2
                // and i=0 the sum covers k=0..2, so n=3 instead of 5.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    // Unsigned shift, so alpha values of 128 or more stay positive and do not
                    // sign-extend.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division rounds each channel's average down.
                out[horizontal ? line * w + i : i * w + line] =
                        ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
