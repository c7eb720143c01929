/*
 * Stand-in for the NetEase NIM SDK: messages live in memory (com.netease.nimlib.local.LocalIm).
 */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    /**
     * The result is handed to the callback on the main thread.
     */
    void setCallback(RequestCallback<T> callback);
}
