package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;

/**
 * Told on the main thread when a started source has been loaded into the renderer or has failed.
 */
public interface OnLoadSourceListener {

    /**
     * Gets the source that has finished loading.
     */
    void loadSourceFinish(ISource source);

    /**
     * Gets the failure in place of a finish call.
     */
    void loadSourceError(SourceException e);
}
