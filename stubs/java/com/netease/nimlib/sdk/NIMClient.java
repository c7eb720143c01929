/*
 * Stand-in for the NetEase NIM SDK: messages live in memory (com.netease.nimlib.local.LocalIm).
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.local.LocalIm;

public class NIMClient {

    /**
     * Every service interface is served by the one in-memory client.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) LocalIm.get();
    }

    public static StatusCode getStatus() {
        return LocalIm.get().getStatus();
    }
}
