package com.melsatra.insta360.sdk.render.util;

/**
 * Blend weights of the stitch seam.
 */
public class MathUtil {

    /**
     * Smooths a linear 0..1 weight across the seam (smoothstep), so the two lenses cross-fade
     * without a visible edge; values outside 0..1 are clamped.
     */
    public static float weightCurve(float weight) {
        float w = Math.min(1f, Math.max(0f, weight));
        // Smoothstep 3w² − 2w³: 0.5 stays 0.5, 0.25 becomes 0.15625 and 0.75 becomes 0.84375, with
        // zero slope at both ends of the seam.
        return w * w * (3f - 2f * w);
    }
}
