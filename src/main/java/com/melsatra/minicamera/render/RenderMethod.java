package com.melsatra.minicamera.render;

/**
 * How the GL renderer draws the camera frames: stitched into one equirectangular picture, or the
 * two fisheye circles kept as they come.
 */
public enum RenderMethod {
    DualFishEyeStitchingPlanar,
    /**
     * Draws the two fisheye circles as they arrive, without stitching.
     */
    PlanarKeep
}
