package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;

/**
 * Receives the bitmap of a screen capture, on the GL thread.
 */
public interface CaptureScreenCallback {

    /**
     * Runs on the GL thread, so long work here holds up the frames after it.
     */
    void onCapture(Bitmap bitmap);
}
