package com.melsatra.arcompose;

/**
 * Where the filter draws: the framebuffer, whether the input textures are external OES ones,
 * and whether the result must be drawn upside down.
 */
public class BatchPipelineInfo {
    public int filterRenderFBO;
    public boolean isOesTexture;
    /**
     * When true, the filter flips its output vertically.
     */
    public boolean renderResultNeedReverse;
}
