package com.melsatra.insta360.arutils.source;

/**
 * Kind of data a source holds; it decides how the renderer loads its texture.
 */
public enum SOURCE_TYPE {
    IMAGE,
    VIDEO,
    LIVE_STREAM,
    BITMAP,
    TEXTURE
}
