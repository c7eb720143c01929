package com.melsatra.arcompose;

/**
 * One input frame of a task: its texture and time (us, 0 for an image).
 */
public class BatchData {
    public BatchTask task;
    /**
     * An OES or 2D texture, as BatchPipelineInfo.isOesTexture says.
     */
    public int textureId;
    public long framePtsUs;
}
