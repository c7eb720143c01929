package com.melsatra.arcompose;

/**
 * Draws a texture into the target framebuffer; all calls on the thread of the current GL
 * context.
 */
public interface Renderer {

    /**
     * Returns 0 on success.
     */
    int init();

    void deInit();

    /**
     * Framebuffer 0 is the surface bound to the current context; the encoder sets it after init.
     */
    void setTargetFb(int fbo);

    /**
     * texMatrix transforms the texture coordinates; gyroMatrix (4x4, may be null) rotates the
     * view for stabilisation. Returns 0 on success.
     */
    int render(int textureId, float[] texMatrix, float[] gyroMatrix);
}
