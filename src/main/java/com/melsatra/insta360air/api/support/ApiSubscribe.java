/*
 * Adapts an RxJava Subscriber for API calls: each emitted item goes to the abstract onApiSuccess,
 * errors go to onApiError, which is empty by default, and completion is ignored.
 */
package com.melsatra.insta360air.api.support;

import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import rx.Subscriber;

public abstract class ApiSubscribe<T extends BaseApiResultData> extends Subscriber<T> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        onApiError(e);
    }

    @Override
    public void onNext(T t) {
        onApiSuccess(t);
    }

    // 子类覆盖onApiError拿到所有error信息，或者在InstaApiSubscriber中覆盖onApiError(InstaApiError)/onPlainError拿到指定类型error信息
    public void onApiError(Throwable e) {

    }

    public abstract void onApiSuccess(T t);

}
