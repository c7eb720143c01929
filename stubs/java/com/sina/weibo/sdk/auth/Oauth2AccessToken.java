/*
 * Stand-in for the Sina Weibo Android SDK (not served here), written from the app's calls. It
 * behaves as on a device without the Weibo client, with no Weibo service reachable:
 * an OAuth2 access token of a Weibo account. An empty token (no account bound) has expiry 0.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    static final String KEY_UID = "uid";
    static final String KEY_ACCESS_TOKEN = "access_token";
    static final String KEY_REFRESH_TOKEN = "refresh_token";
    static final String KEY_EXPIRES_IN = "expires_in";

    private final String uid;
    private final String token;
    private final String refreshToken;
    private final long expiresTime;
    private final Bundle bundle;

    Oauth2AccessToken(String uid, String token, String refreshToken, long expiresTime, Bundle bundle) {
        this.uid = uid;
        this.token = token;
        this.refreshToken = refreshToken;
        this.expiresTime = expiresTime;
        this.bundle = bundle;
    }

    /**
     * Reads the fields of an OAuth2 answer; expires_in is in seconds from now.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        long expiresTime = 0;
        String expiresIn = bundle.getString(KEY_EXPIRES_IN);
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
            } catch (NumberFormatException e) {
                expiresTime = 0;
            }
        }
        return new Oauth2AccessToken(bundle.getString(KEY_UID, ""), bundle.getString(KEY_ACCESS_TOKEN, ""),
                bundle.getString(KEY_REFRESH_TOKEN, ""), expiresTime, bundle);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public Bundle getBundle() {
        return bundle;
    }
}
