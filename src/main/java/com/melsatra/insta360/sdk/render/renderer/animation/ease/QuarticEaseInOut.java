package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

/**
 * Slow at both ends: t^4 for the first half, mirrored for the second.
 */
public class QuarticEaseInOut implements Interpolator, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public float getInterpolation(float t) {
        if (t < 0.5f) {
            // The factor 8 makes the halves meet: 8 × 0.5^4 = 0.5.
            return 8 * t * t * t * t;
        }
        float u = t - 1;
        // Example: t = 0.75 gives u = -0.25 and 1 - 8 × 0.00390625 = 0.96875.
        return 1 - 8 * u * u * u * u;
    }
}
