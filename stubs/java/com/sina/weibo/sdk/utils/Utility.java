/*
 * Stand-in for the Sina Weibo Android SDK (not served here), written from the app's calls:
 * helpers of the SDK.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /**
     * A new random identifier for a share object.
     */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
