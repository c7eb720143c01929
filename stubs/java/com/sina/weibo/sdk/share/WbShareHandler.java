/*
 * Stand-in for the Sina Weibo Android SDK (not served here), written from the app's calls. It
 * behaves as on a device without the Weibo client, with no Weibo service reachable:
 * registering fails, a message cannot be handed to a client, and the result of a share that was
 * asked for is a failure.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private boolean shareUndelivered;

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        shareUndelivered = true;
    }

    /**
     * data is ignored; the Weibo SDK reads its result.
     */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (shareUndelivered && callback != null) {
            shareUndelivered = false;
            callback.onWbShareFail();
        }
    }
}
