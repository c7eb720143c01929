/*
 * Receives the outcome of fetching an IM account: the account data on success, or a failure
 * message.
 */
package com.melsatra.insta360.message.callback;

import com.melsatra.insta360.message.bean.IMUserData;

public interface GetIMUserCallback {
    void getIMUserSuccess(IMUserData userData);

    void getIMUserFailed(String failedMsg);
}
