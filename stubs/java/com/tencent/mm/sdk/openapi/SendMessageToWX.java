/*
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi; not served here),
 * written from the app's calls. It behaves as on a device without WeChat:
 * the request that sends a message to a chat or to Moments.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
