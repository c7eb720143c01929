/*
 * Stand-in for the Sina Weibo Android SDK (not served here), written from the app's calls. It
 * behaves as on a device without the Weibo client, with no Weibo service reachable:
 * the text part of a Weibo share message.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
