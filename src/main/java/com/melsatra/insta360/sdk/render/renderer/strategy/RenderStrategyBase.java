package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * Base of the built-in view strategies: each sets its defaults in initParams, and a constructor
 * value of -1 keeps the default.
 */
public abstract class RenderStrategyBase extends BaseRenderEffectStrategy {

    private static final long serialVersionUID = 1L;

    public RenderStrategyBase() {
        super();
    }

    /**
     * Overrides the normal-view field of view and camera distance, and the VR ones, where a value
     * is not -1.
     */
    protected void applyOverrides(double fov, double distance, double vrFov, double vrDistance) {
        // -1 is matched exactly. Any other value is taken as it is, with no clamping to the min
        // and max fields here.
        if (fov != -1) {
            mNormalFov = fov;
        }
        if (distance != -1) {
            mNormalDistance = distance;
        }
        if (vrFov != -1) {
            mVRFov = vrFov;
        }
        if (vrDistance != -1) {
            mVRDistance = vrDistance;
        }
    }
}
