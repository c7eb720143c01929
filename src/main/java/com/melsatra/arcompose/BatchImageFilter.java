package com.melsatra.arcompose;

/**
 * Draws the input frames of a group of compatible tasks into the pipeline's framebuffer; all
 * calls on MediaProcessor's GL thread. Returns 0 on success.
 */
public interface BatchImageFilter {

    int init(BatchTask batchTask, BatchPipelineInfo batchPipelineInfo);

    void deInit(BatchTask batchTask, BatchPipelineInfo batchPipelineInfo);

    /**
     * Draws batchData.textureId into batchPipelineInfo.filterRenderFBO, once for each input frame.
     */
    int filter(BatchTask filterInitTask, BatchPipelineInfo batchPipelineInfo, BatchData batchData);
}
