/*
 * Holds the tiny-planet view's defaults for the normal and VR views. The two views share the same
 * field of view, distance and ranges. Constructor arguments override these through applyOverrides,
 * and -1 keeps a default.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * Tiny-planet view: the camera near the sphere wall looks down at the pole, so the ground curls into a small globe.
 */
public class LittleStarStrategy extends RenderStrategyBase {

    private static final long serialVersionUID = 1L;

    public LittleStarStrategy() {
        super();
    }

    public LittleStarStrategy(double fov, double distance) {
        // For example, LittleStarStrategy(100, 700) changes only the normal fov and distance, and
        // VR keeps 120 and 650.
        this(fov, distance, -1, -1);
    }

    public LittleStarStrategy(double fov, double distance, double vrFov, double vrDistance) {
        super();
        applyOverrides(fov, distance, vrFov, vrDistance);
    }

    public LittleStarStrategy(double fov, double distance, double vrFov, double vrDistance, double degreeX) {
        this(fov, distance, vrFov, vrDistance);
        mDegreeX = degreeX;
    }

    @Override
    protected void initParams() {
        mNormalFov = 120;
        mNormalMinFov = 80;
        mNormalMaxFov = 148;
        mNormalDistance = 650;
        mNormalMinDistance = 600;
        mNormalMaxDistance = 750;
        mVRFov = 120;
        mVRMinFov = 80;
        mVRMaxFov = 148;
        mVRDistance = 650;
        mVRMinDistance = 600;
        mVRMaxDistance = 750;
        // The default degreeX here is -90, while the other built-in strategies use 0.
        mDegreeX = -90;
    }
}
