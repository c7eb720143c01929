/*
 * Stand-in for the Sina Weibo Android SDK (not served here), written from the app's calls. It
 * behaves as on a device without the Weibo client, with no Weibo service reachable:
 * the error a Weibo request reports.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
