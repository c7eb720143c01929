/*
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi; not served here),
 * written from the app's calls. It behaves as on a device without WeChat:
 * a WeChat message with its title, description, thumbnail and web page.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
