package com.melsatra.arcompose;

/**
 * A GL filter run by the compose engine on its GL thread.
 */
public interface BaseTextureFilter {

    /**
     * Called once with the input size and texture type, the framebuffer to draw into and whether
     * the result must be flipped vertically. Returns 0 on success.
     */
    int init(int width, int height, TextureType textureType, int targetFb, boolean flipY);

    /**
     * Frees what init made; called on the same GL thread.
     */
    void deInit();
}
