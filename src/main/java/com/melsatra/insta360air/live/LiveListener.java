/*
 * Callbacks a platform uses to return a stream URL, status or error.
 */
package com.melsatra.insta360air.live;

public interface LiveListener {
    void ready(String url);

    void livingMsg(String msg);

    void onError(String msg);
}
