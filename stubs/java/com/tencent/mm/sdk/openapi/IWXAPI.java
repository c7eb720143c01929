/*
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi; not served here),
 * written from the app's calls. It behaves as on a device without WeChat:
 * the API of the WeChat client. See WXAPIFactory for what it answers here.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
