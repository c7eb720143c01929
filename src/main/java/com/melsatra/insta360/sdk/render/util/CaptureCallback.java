/*
 * Callbacks for a capture: a hook before rendering, plus success and failure with its Throwable.
 */
package com.melsatra.insta360.sdk.render.util;

public interface CaptureCallback {

    void onSuccess();

    void onFailed(Throwable e);

    void onBeforeRender();

}
