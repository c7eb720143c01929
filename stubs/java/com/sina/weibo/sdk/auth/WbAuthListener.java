/*
 * Stand-in for the Sina Weibo Android SDK (not served here), written from the app's calls. It
 * behaves as on a device without the Weibo client, with no Weibo service reachable:
 * the callback of a Weibo authorization (4.x API).
 */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
