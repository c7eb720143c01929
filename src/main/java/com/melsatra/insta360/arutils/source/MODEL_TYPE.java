package com.melsatra.insta360.arutils.source;

/**
 * Layout of the picture: a plain image, or an equirectangular panorama that is mono or a stereo
 * pair side by side or top and bottom.
 */
public enum MODEL_TYPE {
    NORMAL,
    /**
     * One picture serves both eyes.
     */
    SPHERICAL_MONO,
    SPHERICAL_LEFT_RIGHT,
    SPHERICAL_TOP_BOTTOM
}
