package com.melsatra.insta360.sdk.render.ext3d.material;

/**
 * Takes the GL buffers of a dual-UV geometry: the second lens's texture coordinates and the
 * per-vertex blend weights.
 */
public interface DualUvBufferListener {

    /**
     * A handle is a GL buffer name. AlphaRecalcShader treats -1 as no buffer.
     */
    void setRightUvBufferHandle(int handle);

    void setBlendBufferHandle(int handle);
}
