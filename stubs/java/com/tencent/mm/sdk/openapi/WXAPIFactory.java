/*
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi; not served here),
 * written from the app's calls. It behaves as on a device without WeChat:
 * there is no WeChat client to register with or to send a request to, so both fail.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return false;
            }
        };
    }
}
