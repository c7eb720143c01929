/*
 * Stand-in for the Sina Weibo Android SDK (not served here), written from the app's calls. It
 * behaves as on a device without the Weibo client, with no Weibo service reachable:
 * keeps the Weibo access token in the app's SharedPreferences. Refreshing a token needs the
 * Weibo service, so it reports an error.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * readAccessToken rebuilds a token from the stored fields, with expires_in recomputed as the whole
 * seconds left and floored at 0 (an expiry 90 s ahead gives "90", a past one "0"); with nothing
 * stored the fields are empty and expiry is 0, so isSessionValid is false. writeAccessToken and
 * clear do nothing for a null context, but readAccessToken does not check it.
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "weibo_sdk_access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        preferences(context).edit()
                .putString(Oauth2AccessToken.KEY_UID, token.getUid())
                .putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, token.getToken())
                .putString(Oauth2AccessToken.KEY_REFRESH_TOKEN, token.getRefreshToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences preferences = preferences(context);
        String uid = preferences.getString(Oauth2AccessToken.KEY_UID, "");
        String token = preferences.getString(Oauth2AccessToken.KEY_ACCESS_TOKEN, "");
        String refreshToken = preferences.getString(Oauth2AccessToken.KEY_REFRESH_TOKEN, "");
        long expiresTime = preferences.getLong(KEY_EXPIRES_TIME, 0);
        Bundle bundle = new Bundle();
        bundle.putString(Oauth2AccessToken.KEY_UID, uid);
        bundle.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, token);
        bundle.putString(Oauth2AccessToken.KEY_REFRESH_TOKEN, refreshToken);
        bundle.putString(Oauth2AccessToken.KEY_EXPIRES_IN,
                String.valueOf(Math.max(0, (expiresTime - System.currentTimeMillis()) / 1000L)));
        return new Oauth2AccessToken(uid, token, refreshToken, expiresTime, bundle);
    }

    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        preferences(context).edit().clear().apply();
    }

    public static void refreshToken(String appKey, Context context, final RequestListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("The Weibo service is not reachable; the token was not refreshed."));
            }
        });
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
