/*
 * Computes 1 - (1 - t)^2 in the form -t(t - 2); at t = 0.5 it gives 0.75, so three quarters of the
 * change happens in the first half.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

/**
 * Starts fast and slows down: 1 - (1 - t)^2.
 */
public class QuadraticEaseOut implements Interpolator, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public float getInterpolation(float t) {
        return -t * (t - 2);
    }
}
