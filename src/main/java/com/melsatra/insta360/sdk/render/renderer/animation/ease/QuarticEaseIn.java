/*
 * At t = 0.5 this gives 0.0625, so most of the change is left for the second half of the span.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

/**
 * Starts slowly and speeds up: t^4.
 */
public class QuarticEaseIn implements Interpolator, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public float getInterpolation(float t) {
        return t * t * t * t;
    }
}
