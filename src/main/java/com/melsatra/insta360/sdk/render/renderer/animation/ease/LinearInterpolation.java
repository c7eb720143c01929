/*
 * Returns progress unchanged, so an animation using it moves at the same rate from start to end.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

/**
 * Constant speed.
 */
public class LinearInterpolation implements Interpolator, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public float getInterpolation(float t) {
        return t;
    }
}
