/*
 * Holds the plain perspective view's defaults for the normal and VR views. The two use the same
 * values, and constructor arguments override them through applyOverrides, where -1 keeps a
 * default.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * Plain perspective view from the centre of the sphere, with no distortion.
 */
public class PerspectiveStrategy extends RenderStrategyBase {

    private static final long serialVersionUID = 1L;

    public PerspectiveStrategy() {
        super();
    }

    public PerspectiveStrategy(double fov, double distance) {
        this(fov, distance, -1, -1);
    }

    public PerspectiveStrategy(double fov, double distance, double vrFov, double vrDistance) {
        super();
        applyOverrides(fov, distance, vrFov, vrDistance);
    }

    public PerspectiveStrategy(double fov, double distance, double vrFov, double vrDistance, double degreeX) {
        this(fov, distance, vrFov, vrDistance);
        mDegreeX = degreeX;
    }

    @Override
    protected void initParams() {
        mNormalFov = 90;
        mNormalMinFov = 60;
        mNormalMaxFov = 100;
        // Distance is 0 with a range of 0 to 0 in both views. The field of view, 60 to 100, is the
        // only default range wider than a single value.
        mNormalDistance = 0;
        mNormalMinDistance = 0;
        mNormalMaxDistance = 0;
        mVRFov = 90;
        mVRMinFov = 60;
        mVRMaxFov = 100;
        mVRDistance = 0;
        mVRMinDistance = 0;
        mVRMaxDistance = 0;
        mDegreeX = 0;
    }
}
