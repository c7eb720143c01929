/*
 * Stand-in for the NetEase NIM SDK: a finished call whose result is posted to the main thread.
 */
package com.netease.nimlib.local;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;

class LocalFuture<T> implements InvocationFuture<T> {
    private final T result;
    private final int code;

    private LocalFuture(T result, int code) {
        this.result = result;
        this.code = code;
    }

    static <T> LocalFuture<T> success(T result) {
        return new LocalFuture<>(result, 200);
    }

    static <T> LocalFuture<T> failed(int code) {
        return new LocalFuture<>(null, code);
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        // The result is fixed when the future is made, so the callback runs on the next main-loop
        // pass instead of after a server reply.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
