/*
 * Stand-in for the Sina Weibo Android SDK (not served here), written from the app's calls. It
 * behaves as on a device without the Weibo client, with no Weibo service reachable:
 * a Weibo share message made of text, image and web page parts.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
