package com.melsatra.minicamera;

import com.melsatra.nativeutils.Log;

/**
 * Record and live push information. The base class logs it; override to use it.
 */
public class InfoUpdateListener {
    private static final String TAG = "MiniCamera";

    /**
     * Overrides need not call super; the base does nothing but log.
     */
    public void onRecordFpsUpdate(int fps) {
        Log.d(TAG, "record fps: " + fps);
    }

    public void onLivePushStarted(String url) {
        Log.d(TAG, "live push started: " + url);
    }
}
