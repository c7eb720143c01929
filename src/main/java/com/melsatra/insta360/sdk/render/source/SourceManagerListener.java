package com.melsatra.insta360.sdk.render.source;

/**
 * The renderer side of a SourceManager: loads the current source's texture, or rebuilds the model.
 */
public interface SourceManagerListener {

    /**
     * Returns false when the load was refused, e.g. while another load is running.
     */
    boolean setTextureDirty();

    /**
     * SourceManager.setModelDirty hands this result straight back to its caller.
     */
    boolean setModelDirty();
}
