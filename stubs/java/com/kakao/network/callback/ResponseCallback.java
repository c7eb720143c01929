/*
 * Stand-in for the Kakao SDK (KakaoLink and message templates; not served here), written from
 * the app's calls. It behaves as on a device without KakaoTalk:
 * the callback of a Kakao request.
 */
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
