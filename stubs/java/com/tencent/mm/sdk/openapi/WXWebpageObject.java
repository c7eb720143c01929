/*
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi; not served here),
 * written from the app's calls. It behaves as on a device without WeChat:
 * the web page of a WeChat message.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

    public String webpageUrl;
}
