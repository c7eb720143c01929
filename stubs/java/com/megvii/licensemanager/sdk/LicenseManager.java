/*
 * Stand-in for the Face++ licence manager (com.megvii.licensemanager.sdk), which asks Megvii's
 * licence server for a licence. The server cannot be had here, so this stand-in ALWAYS refuses:
 * every request ends in onFailed, posted to the main thread, and face stickers stay disabled as
 * the app does on any licence failure.
 */
package com.megvii.licensemanager.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseManager {

    public interface TakeLicenseCallback {
        void onSuccess();

        void onFailed(int code, byte[] response);
    }

    public LicenseManager(Context context) {
    }

    public void setExpirationMillis(long expirationMillis) {
    }

    public void setAuthTimeBufferMillis(long bufferMillis) {
    }

    public void takeLicenseFromNetwork(String uuid, String apiKey, String apiSecret, long[] apiNames, int durationDays,
                                       final TakeLicenseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(-1, "licence server not available".getBytes());
            }
        });
    }
}
