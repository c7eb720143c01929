package com.melsatra.insta360air.community.util;

import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

/**
 * Fish-eye view of the community player, built on the little-star camera: fov 100, distance 650,
 * looking straight ahead (degreeX 0). A class of its own, so that it can be told apart from the
 * plain little star, whose camera looks down at the pole.
 */
public class FishEye2LittleStartStrategy extends LittleStarStrategy {

    /**
     * A fixed id keeps a serialized strategy readable after the class changes.
     */
    private static final long serialVersionUID = 1L;

    public FishEye2LittleStartStrategy() {
        super(100.0, 650.0, -1, -1, 0.0);
    }
}
