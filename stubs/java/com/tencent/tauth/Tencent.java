/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.tauth; not served here), written from the
 * app's calls. It behaves as on a device without QQ:
 * a share cannot be handed to QQ or Qzone, so it reports an error, and no activity result
 * belongs to a QQ request.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    private static final int ERROR_NO_CLIENT = -1;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportNoClient(listener, "QQ is not installed.");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNoClient(listener, "QQ and Qzone are not installed.");
    }

    /**
     * No QQ request starts an activity here, so no result is QQ's; answers false (not handled).
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void reportNoClient(final IUiListener listener, final String message) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NO_CLIENT, message, null));
            }
        });
    }
}
