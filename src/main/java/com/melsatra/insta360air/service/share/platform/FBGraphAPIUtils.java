/*
 * Fetches the logged-in user's Facebook profile fields through the Graph API and sends them to the
 * app's server as an account binding, also counting a binding analytics event. recordFbUserInfo is
 * the entry point: it waits for the SDK's current profile if none is loaded yet, then calls
 * sendUserInfoToServer. sendUserInfoToServer drives getUserInfo and does its work in the listener.
 */
package com.melsatra.insta360air.service.share.platform;

import android.os.Bundle;

import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.share.FacebookBindingResult;
import com.melsatra.insta360air.api.packapi.ShareApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.fb.FbBindingProfile;
import com.melsatra.insta360air.service.user.LoginUser;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FBGraphAPIUtils {

    public static final Logger SLogger = Logger.getLogger(FBGraphAPIUtils.class);

    /**
     * Requests the listed fields of the current profile using the current access token. The
     * listener is called only when the response has no error, so a failed request produces no
     * callback; a null listener is allowed.
     */
    public static void getUserInfo(final GetFbUserInfoLinstener getFbUserInfoLinstener) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name," +
                "age_range,link,gender,locale,timezone,updated_time,verified");
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/" + Profile.getCurrentProfile().getId(),
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        SLogger.i("binding facebook", "response: " + response.toString());
                        if (response.getError() == null) {
                            if (getFbUserInfoLinstener != null) {
                                getFbUserInfoLinstener.onGetFbUserInfoLinstener(response);
                            }
                        }
                    }
                });
        graphRequest.executeAsync();
    }

    public static void sendUserInfoToServer() {
        getUserInfo(new GetFbUserInfoLinstener() {
            @Override
            public void onGetFbUserInfoLinstener(GraphResponse response) {
                LoginUser instance = LoginUser.getInstance();
                String userToken = instance == null ? null :instance.getUserToken();
                JSONObject jsonObject = response.getJSONObject();
                FbBindingProfile fbBindingProfile = new FbBindingProfile(jsonObject);
                Map<String, String> map = new HashMap<>();
                map.put("gender", fbBindingProfile.getGender());
                map.put("age_range", fbBindingProfile.getAge_range().toString());
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SETTING_PAGE_BIND_FB_ACCOUNT, map);
                ShareApi.facebookBinding(fbBindingProfile.getId(), fbBindingProfile.getExtraJson(), userToken).subscribe(new InstaApiSubscriber<FacebookBindingResult>() {
                    @Override
                    public void onApiSuccess(FacebookBindingResult facebookBindingResult) {

                    }

                    @Override
                    public void onApiError(InstaApiError error) {

                    }

                    @Override
                    public void onPlainError(Throwable e) {

                    }
                });
            }
        });

    }

    public static void recordFbUserInfo() {
        // When no profile is loaded yet, the tracker waits for the first profile change and stops
        // itself so it runs once, then sends the info.
        if (Profile.getCurrentProfile() == null) {
            ProfileTracker profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    stopTracking();
                    sendUserInfoToServer();
                }
            };
            profileTracker.startTracking();
        } else {
            sendUserInfoToServer();

        }
    }

    /**
     * Callback that receives a getUserInfo response carrying no error.
     */
    public interface GetFbUserInfoLinstener {

        void onGetFbUserInfoLinstener(GraphResponse response);
    }

}
