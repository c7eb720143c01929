package com.melsatra.arcompose;

import android.content.Context;

/**
 * Hands the application context to the native arcompose library, which needs it for the
 * platform codecs it opens.
 */
public class AppContextStab {

    static {
        System.loadLibrary("arcompose");
    }

    public static void setContext(Context context) {
        // The application context outlives any Activity; the given context is used only when none
        // is returned.
        Context appContext = context.getApplicationContext();
        nativeSetContext(appContext != null ? appContext : context);
    }

    private static native void nativeSetContext(Context context);
}
