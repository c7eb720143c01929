package com.melsatra.insta360.sdk.render.util;

import android.util.Log;

/**
 * Debug log of the render SDK.
 */
public class Logger2 {

    /**
     * Read on every call, so turning it off silences later logs at once.
     */
    public static boolean enabled = true;

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
