/*
 * Splits RxJava errors by type: an InstaApiError goes to onApiError(InstaApiError), which by
 * default only logs its code and message, and any other Throwable goes to onPlainError, which does
 * nothing unless overridden.
 */
package com.melsatra.insta360air.api.support;

import com.melsatra.insta360air.api.apiresult.BaseApiResultData;
import com.melsatra.insta360air.log.Logger;

// 按照error是否为InstaApiError，细分出error的类型
public abstract class InstaApiSubscriber<T extends BaseApiResultData> extends ApiSubscribe<T> {

    private static final Logger logger = Logger.getLogger(InstaApiSubscriber.class, true);

    @Override
    public void onError(Throwable e) {
        // Because onError is overridden here, the inherited onApiError(Throwable) is no longer
        // called.
        e.printStackTrace();
        if (e instanceof InstaApiError) {
            onApiError((InstaApiError) e);
        } else {
            onPlainError(e);
        }
    }

    public void onApiError(InstaApiError error) {
        logger.d("API ERROR --> " + error.errorCode +", " + error.errorMsg);
    }

    public void onPlainError(Throwable e) {

    }
}
