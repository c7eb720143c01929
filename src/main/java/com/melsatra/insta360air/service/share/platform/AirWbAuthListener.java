/*
 * Callback contract for a Weibo OAuth login, reporting exactly one of success with a token,
 * failure with an error message, or cancel.
 */
package com.melsatra.insta360air.service.share.platform;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public interface AirWbAuthListener {

    void onSuccess(Oauth2AccessToken oauth2AccessToken);

    void onFailure(WbConnectErrorMessage errorMessage);

    void onCancel();
}
