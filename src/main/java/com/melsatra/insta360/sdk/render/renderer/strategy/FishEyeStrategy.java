/*
 * Holds the fish-eye view's default settings for the normal and VR views: field of view, camera
 * distance, and a range for each. The constructors change the defaults through applyOverrides,
 * where -1 keeps a default.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * The viewer at the centre of the sphere; zooming out past the centre bends the view like a fish-eye lens.
 */
public class FishEyeStrategy extends RenderStrategyBase {

    private static final long serialVersionUID = 1L;

    public FishEyeStrategy() {
        super();
    }

    public FishEyeStrategy(double fov, double distance) {
        this(fov, distance, -1, -1);
    }

    public FishEyeStrategy(double fov, double distance, double vrFov, double vrDistance) {
        super();
        applyOverrides(fov, distance, vrFov, vrDistance);
    }

    public FishEyeStrategy(double fov, double distance, double vrFov, double vrDistance, double degreeX) {
        // applyOverrides never sets mDegreeX. For example, FishEyeStrategy(110, 200, -1, -1, 30)
        // gives a normal fov of 110, a distance of 200 and a degreeX of 30.
        this(fov, distance, vrFov, vrDistance);
        mDegreeX = degreeX;
    }

    @Override
    protected void initParams() {
        mNormalFov = 100;
        mNormalMinFov = 60;
        mNormalMaxFov = 130;
        mNormalDistance = 0;
        mNormalMinDistance = 0;
        // The normal distance range is 0 to 300, while the VR range below is 0 to 0.
        mNormalMaxDistance = 300;
        mVRFov = 90;
        mVRMinFov = 60;
        mVRMaxFov = 130;
        mVRDistance = 0;
        mVRMinDistance = 0;
        mVRMaxDistance = 0;
        mDegreeX = 0;
    }
}
