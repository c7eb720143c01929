/*
 * u^4 equals (1 - t)^4 because the power is even, so this is 1 - (1 - t)^4; at t = 0.5 it gives
 * 0.9375.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

/**
 * Starts fast and slows down: 1 - (1 - t)^4.
 */
public class QuarticEaseOut implements Interpolator, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public float getInterpolation(float t) {
        float u = t - 1;
        return 1 - u * u * u * u;
    }
}
