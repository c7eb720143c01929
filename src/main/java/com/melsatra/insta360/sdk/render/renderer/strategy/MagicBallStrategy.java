/*
 * Holds the crystal-ball view's defaults: the camera stands far out at distance 1500, within 1200
 * to 1800, with a fov of 75. The normal and VR views use the same values. Constructor arguments
 * override them through applyOverrides, where -1 keeps a default.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * Crystal-ball view: the camera outside the sphere looks at the whole panorama as a ball.
 */
public class MagicBallStrategy extends RenderStrategyBase {

    private static final long serialVersionUID = 1L;

    public MagicBallStrategy() {
        super();
    }

    /**
     * Only the normal distance changes here. For example, MagicBallStrategy(1600) keeps the normal
     * fov at 75 and VR at 75 and 1500.
     */
    public MagicBallStrategy(double distance) {
        this(-1, distance);
    }

    public MagicBallStrategy(double fov, double distance) {
        this(fov, distance, -1, -1);
    }

    public MagicBallStrategy(double fov, double distance, double vrFov, double vrDistance) {
        super();
        applyOverrides(fov, distance, vrFov, vrDistance);
    }

    public MagicBallStrategy(double fov, double distance, double vrFov, double vrDistance, double degreeX) {
        this(fov, distance, vrFov, vrDistance);
        mDegreeX = degreeX;
    }

    @Override
    protected void initParams() {
        mNormalFov = 75;
        mNormalMinFov = 60;
        mNormalMaxFov = 90;
        mNormalDistance = 1500;
        mNormalMinDistance = 1200;
        mNormalMaxDistance = 1800;
        mVRFov = 75;
        mVRMinFov = 60;
        mVRMaxFov = 90;
        mVRDistance = 1500;
        mVRMinDistance = 1200;
        mVRMaxDistance = 1800;
        mDegreeX = 0;
    }
}
