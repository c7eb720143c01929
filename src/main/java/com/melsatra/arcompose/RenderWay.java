package com.melsatra.arcompose;

/**
 * DirectDecoding: the decoder draws straight to the output surface. PlanarKeep: the frame is
 * drawn as it is (two fisheye circles). DualFishEyeStitchingPlanar: the two fisheye circles are
 * stitched into one equirectangular picture.
 */
public enum RenderWay {
    /**
     * The ordinals are passed to the native renderer, so the order must not change.
     */
    DirectDecoding,
    PlanarKeep,
    DualFishEyeStitchingPlanar
}
