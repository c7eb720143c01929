/*
 * Handles the Facebook side of the login chain through the Facebook SDK and reports each step as
 * an event tagged with the caller's eventId. auth succeeds at once when a current, unexpired
 * access token exists. Otherwise it starts a publish-permission login, whose result comes back
 * through the CallbackManager that onActivityResult must feed. getToken makes no network call and
 * reports success right away, because the SDK's current token is reused. getThirdPlatformInfo asks
 * the Graph API for /me and maps token_for_business, name and the picture URL into the event.
 */
package com.melsatra.insta360air.service.thirdparty.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360air.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360air.event.AirThirdPartyLoginGetPlatformInfoEvent;
import com.melsatra.insta360air.event.AirThirdPartyLoginGetTokenEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.share.platform.FBGraphAPIUtils;
import com.melsatra.insta360air.util.FbUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginPlatform implements BaseLoginPlatform {

    private static Logger sLogger = Logger.getLogger(FacebookLoginPlatform.class);

    /**
     * Created on each auth call and set to null as soon as a result is reported, so
     * onActivityResult forwards results only while a login screen is pending.
     */
    private CallbackManager mCallbackManager;
    /**
     * Activity from which the Facebook login screen is launched.
     */
    private Activity mActivity;

    public FacebookLoginPlatform(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void auth(final int eventId) {
        mCallbackManager = CallbackManager.Factory.create();

        // Each callback clears the callback manager and posts one auth event: 0 on success, -18000
        // on cancel, and on error the code FbUtil derives from the message.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        sLogger.d("fb auth success");
                        mCallbackManager = null;
                        AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onCancel() {
                        sLogger.d("fb auth cancel");
                        mCallbackManager = null;
                        AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
                        event.setErrorCode(-18000);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        sLogger.d("fb auth error");
                        mCallbackManager = null;
                        AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
                        event.setErrorCode(FbUtil.getFbLoginErrorCode(error.getMessage()));
                        EventBus.getDefault().post(event);
                    }
                });

        // A valid cached token skips the login screen. The callback manager is cleared because no
        // activity result will follow.
        if (AccessToken.getCurrentAccessToken() != null
                && !AccessToken.getCurrentAccessToken().isExpired()) {
            mCallbackManager = null;
            AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
            event.setErrorCode(0);
            EventBus.getDefault().post(event);
        } else {
            // The login result returns to the activity, goes on to onActivityResult, then to
            // mCallbackManager, and finally to the callback registered above.
            List<String> permissions = Arrays.asList("publish_actions");
            LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
            LoginManager.getInstance().logInWithPublishPermissions(mActivity, permissions);
        }
    }

    @Override
    public void getToken(int eventId) {
        AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    @Override
    public void getThirdPlatformInfo(final int eventId) {
        Bundle params = new Bundle();
        // The Graph API nests the picture, so the avatar is read below as picture.data.url.
        params.putString("fields", "id,name,first_name,last_name,age_range,link,gender,locale,timezone,token_for_business,picture");

        // executeAsync returns at once; the event is posted from onCompleted when the response
        // arrives.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FBGraphAPIUtils.SLogger.d("fb auth getThirdPlatformInfo response: " + response.toString());
                if (response.getError() == null) {
                    AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
                    event.setErrorCode(0);
                    // Fields missing from the response stay at the event's defaults. On a
                    // JSONException the event is still posted with code 0, carrying only the
                    // fields set before the exception.
                    try {
                        JSONObject jobj = response.getJSONObject();
                        if (jobj.has("token_for_business")) {
                            event.mToken = jobj.getString("token_for_business");
                        }
                        if (jobj.has("name")) {
                            event.mBindName = jobj.getString("name");
                        }
                        if (jobj.has("picture")) {
                            if (jobj.getJSONObject("picture").has("data")) {
                                event.mAvatar = jobj.getJSONObject("picture").getJSONObject("data").getString("url");
                            }
                        }
                        // The whole response JSON is kept so the caller can read fields that are
                        // not mapped above.
                        event.mUserData = jobj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    EventBus.getDefault().post(event);
                } else {
                    AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
                    // The Graph error code becomes the event's error code, and the manager passes
                    // it on to the caller unchanged.
                    event.setErrorCode(response.getError().getErrorCode());
                    EventBus.getDefault().post(event);
                }
            }
        }).executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null when no login screen is pending, whether a result was already reported or a cached
        // token was used, so results that arrive then are ignored.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
