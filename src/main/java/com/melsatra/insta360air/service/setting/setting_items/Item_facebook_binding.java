/*
 * Settings row that binds or unbinds an account through the Facebook SDK. The value text is the
 * profile name, or the unbound label when there is none. A tap with a valid access token opens a
 * dialog that revokes all permissions through a Graph DELETE on /me/permissions. A tap without one
 * starts a login asking for publish permission. Results go out on EventBus: FbBindEvent when the
 * account is resolved, and FbUnbindEvent carrying one of the three status constants. The account
 * field is shared state, written by initFbAccount, the profile tracker callback and the revoke
 * callback.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.FbBindEvent;
import com.melsatra.insta360air.event.FbUnbindEvent;
import com.melsatra.insta360air.service.share.platform.FBGraphAPIUtils;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.FbUtil;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.widget.dialog.FbUnbindDialog;
import com.melsatra.insta360air.widget.toast.InstaToast;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class Item_facebook_binding extends SettingItem {

    /**
     * Name shown as the value text; null means no bound account.
     */
    private String account;

    public Item_facebook_binding() {
        id = 2;
        valueActive = false;
        type = 1;

        // Resolves the account once at construction; getValueText repeats this on every call, and
        // each pass posts a FbBindEvent.
        initFbAccount();
    }

    /**
     * Status carried by FbUnbindEvent: 0 is posted as soon as the revoke request is queued, 1 when
     * the response reports success, and 2 when it reports failure or has no JSON.
     */
    public static final int FB_UNBINDING_STATUS = 0;

    public static final int FB_UNBIND_SUCCESS_STATUS = 1;

    public static final int FB_UNBIND_FAIL_STATUS = 2;

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.fb_bind);
    }

    @Override
    public String getValueText() {
        initFbAccount();
        // While a profile is still loading, this can return the unbound label or an earlier name
        // until the tracker callback fills in account.
        return account != null ? account : StrKit.getString(R.string.fb_unbind);
    }

    @Override
    public void doAction(SettingFragment fragment) {
        // A token that exists but has expired counts as unbound, so the tap leads to login instead
        // of the unbind dialog.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            showFbUnbindDialog(fragment);
        } else {
            login(fragment.getActivity());
        }
    }

    private void showFbUnbindDialog(SettingFragment fragment) {
        FbUnbindDialog fbUnbindDialog = new FbUnbindDialog();
        fbUnbindDialog.setTitle(StrKit.getString(R.string.cancel_authorization));
        String cancel_authorization_desc = StrKit.getString(R.string.cancel_authorization_desc);
        // The account name, padded with a space on each side, fills the placeholder of the
        // localized description.
        String preFormat = String.format(cancel_authorization_desc, " " + account + " ");
        fbUnbindDialog.setTvTitleDesc(preFormat);
        fbUnbindDialog.setIvIcon(R.mipmap.all_ic_problem);
        fbUnbindDialog.setCommonConfirmDialogListener(new FbUnbindDialog.FbUnbindDialogListener() {
            @Override
            public void onfbUnbindConfirm() {
                Log.i("zxz", "onfbUnbindConfirm zzz: start unbind");
                // The revoke request runs asynchronously, so the UNBINDING status is posted right
                // after it is queued and before any response; the success or failure status
                // follows from the request callback.
                cancelPermission();
                EventBus.getDefault().post(new FbUnbindEvent(FB_UNBINDING_STATUS));
            }

            @Override
            public void onfbUnbindCancel() {
            }
        });
        fbUnbindDialog.show(fragment.getActivity().getSupportFragmentManager());
    }

    /**
     * There are three cases. A valid token with no cached profile starts a ProfileTracker and
     * waits for its callback. A valid token with a cached profile reads the name at once. No valid
     * token clears account. Every branch ends with a FbBindEvent, though in the first it is posted
     * only when the callback runs.
     */
    private void initFbAccount() {
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()
                && Profile.getCurrentProfile() == null) {
            ProfileTracker profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // Stopping inside the callback makes the tracker act once, so later profile
                    // changes do not rewrite account through this tracker.
                    stopTracking();
                    // This reads the callback argument; a null profile leaves no account name.
                    account = currentProfile != null ? currentProfile.getName() : null;
                    EventBus.getDefault().post(new FbBindEvent());
                }
            };
            profileTracker.startTracking();

        } else if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            account = Profile.getCurrentProfile().getName();
            EventBus.getDefault().post(new FbBindEvent());

        } else {
            account = null;
            EventBus.getDefault().post(new FbBindEvent());
        }
    }

    /**
     * Created anew on each login and null before the first one. With the Facebook SDK, the
     * registered callbacks run only when the host forwards onActivityResult to this manager, which
     * getFbCallbackManager exposes.
     */
    private CallbackManager callbackManager;

    private void login(Context context) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After login the account is resolved again, which may wait on the profile
                // tracker, and the user info is recorded.
                initFbAccount();
                FBGraphAPIUtils.recordFbUserInfo();
            }

            @Override
            public void onCancel() {
                Log.i("zzz", "cancel login");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("zzz", "error login:" + error.toString());
                ActivityStack activityStack = Singleton.get(ActivityStack.class);
                Activity topActivity = activityStack.getTopActivity();
                // The SDK error message is mapped to a code that the toast receives together with
                // the login tip text.
                int loginErrorCode = FbUtil.getFbLoginErrorCode(error.getMessage());
                InstaToast.makeText(topActivity, loginErrorCode, StrKit.getString(R.string.login_tip, StrKit.getString(R.string.facebook_title)), 3).show();
            }
        });

        // Only publish_actions is requested, with the audience set to everyone. The context is
        // cast to Activity, so callers must pass an activity.
        List<String> permissions = Collections.singletonList("publish_actions");
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
        LoginManager.getInstance().logInWithPublishPermissions((Activity) context, permissions);
    }

    public CallbackManager getFbCallbackManager() {
        return callbackManager;
    }

    private void cancelPermission() {
        GraphRequest deleteAllPermissions = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions",
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        Log.i("zzz", "delete permissions: " + graphResponse.getJSONObject());

                        JSONObject jsonObject = graphResponse.getJSONObject();
                        // A JSON body means the request reached the server; its "success" flag
                        // decides between the success and failure events.
                        if (jsonObject != null) {
                            try {
                                boolean isDeleted = jsonObject.getBoolean("success");
                                if (isDeleted) {
                                    // After logOut, account is set to the same unbound label that
                                    // getValueText falls back to, and the locally stored share
                                    // permission value is cleared.
                                    LoginManager.getInstance().logOut();
                                    account = StrKit.getString(R.string.fb_unbind);
                                    EventBus.getDefault().post(new FbUnbindEvent(FB_UNBIND_SUCCESS_STATUS));
                                    //本地删除分享权限
                                    AppValue.set("FB_SHARE_ACCESSIBILITY", null);
                                } else {
                                    EventBus.getDefault().post(new FbUnbindEvent(FB_UNBIND_FAIL_STATUS));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no JSON body, the failure event carries the Graph error code
                            // from the response.
                            FacebookRequestError error = graphResponse.getError();
                            FbUnbindEvent event = new FbUnbindEvent(FB_UNBIND_FAIL_STATUS);
                            event.setErrorCode(error.getErrorCode());
                            EventBus.getDefault().post(event);
                        }

                    }
                });
        deleteAllPermissions.executeAsync();
    }
}
