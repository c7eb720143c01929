/*
 * Sets up a Google OAuth2 credential for the YouTube API, bound to one device account and asking
 * for the profile and YouTube scopes. The HTTP transport and JSON factory are static, so every
 * instance shares them. YoutubeHandler passes messages straight to Handler, and
 * GetBroadcastsListener describes success with a list of LiveBroadcast or failure with an
 * exception.
 */
package com.melsatra.insta360air.util;

import android.accounts.Account;
import android.os.Handler;
import android.os.Message;

import com.facebook.FacebookSdk;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.model.LiveBroadcast;

import java.util.Arrays;
import java.util.List;

public class YoutubeCenter {
    private static final String[] SCOPES = {"profile", "https://www.googleapis.com/auth/youtube"};
    private static final HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory JSON_FACTORY = new GsonFactory();
    private static int GET_DATA_SUCCESS = 0x00000000;
    private GoogleAccountCredential credential;
    private YoutubeHandler handler;

    /**
     * The credential is built from the Facebook SDK's application context, so that SDK has to be
     * initialized before this constructor runs.
     */
    public YoutubeCenter(Account account) {
        credential = GoogleAccountCredential
                .usingOAuth2(FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
        // With exponential backoff, failed token requests are retried after growing delays instead
        // of failing at once.
        credential.setBackOff(new ExponentialBackOff());
        credential.setSelectedAccount(account);
    }

    public static class YoutubeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Callback shape for fetching live broadcasts: success receives the list and error receives
     * the exception.
     */
    public interface GetBroadcastsListener {
        public void success(List<LiveBroadcast> list);

        public void error(Exception e);
    }

}
