package com.melsatra.nativehelper;

import android.content.Context;
import android.os.Build;

/**
 * Tells the native USB helper where the app keeps its files (the device files UsbHelper
 * writes) and which Android version it runs on. Only the first call reaches the native side.
 */
public class SysInfo
{
    private static boolean sInited;

    static
    {
        System.loadLibrary("nativehelper");
    }

    public static synchronized void init(Context context)
    {
        // Later calls return here, so a context passed afterwards is ignored.
        if (sInited)
        {
            return;
        }
        nativeInit(context.getFilesDir().getAbsolutePath(), Build.VERSION.SDK_INT);
        // Set only after nativeInit returns, so a call that throws is tried again next time.
        sInited = true;
    }

    private static native void nativeInit(String filesDir, int sdkVersion);
}
