package com.melsatra.insta360.arutils.utils;

import android.util.Log;

/**
 * Logging of the panorama libraries. Messages go to logcat; a null message is logged as "null".
 */
public class Insta360Log {

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into "null"; android.util.Log would throw on null.
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
