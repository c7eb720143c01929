package com.melsatra.arcompose;

/**
 * Filter model drawing the source texture into the current framebuffer.
 */
public interface DirectTextureFilter extends BaseTextureFilter {

    /**
     * Draws the frame with the given texture and presentation time (us). Returns 0 on success.
     */
    int filterToCurrentFb(int textureId, long ptsUs);
}
