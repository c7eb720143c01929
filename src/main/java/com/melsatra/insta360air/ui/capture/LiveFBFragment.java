/*
 * Lets the user set up a Facebook live stream through a title box with a remaining-character
 * counter, an account row and a share-to row naming the timeline, page or group target. The
 * account row starts a login asking for publish_actions, or offers to revoke that grant. All
 * settings sit in one FbLiveInfo that initFbAccount takes from the OnLiveStartEvent held by
 * LivePlatformManager, or builds fresh. The EventBus handlers at the end change its target, and
 * confirm writes title and target back into that event and saves it. Because initUI calls
 * initFbAccount, info is first set when initUI runs.
 */
package com.melsatra.insta360air.ui.capture;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.event.OnLiveStartEvent;
import com.melsatra.insta360air.live.LivePlatformManager;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.fb.FbLiveInfo;
import com.melsatra.insta360air.model.fb.Group;
import com.melsatra.insta360air.model.fb.Page;
import com.melsatra.insta360air.model.fb.TimeLine;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.share.platform.FBGraphAPIUtils;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.widget.dialog.DailogUtils;
import com.melsatra.insta360air.widget.dialog.FbUnbindDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@LayoutId(R.layout.fragment_fb_live)
public class LiveFBFragment extends BaseFragment {

    /**
     * Replaced with a new instance on each login() call and registered with LoginManager for that
     * attempt's callbacks.
     */
    public CallbackManager callbackManager;
    @Bind(R.id.ed_fb_title)
    EditText mEdFbTitle;
    @Bind(R.id.tv_text_left)
    TextView mTvTextLeft;
    @Bind(R.id.rl_fb_account)
    RelativeLayout mRlFbAccount;
    @Bind(R.id.rl_fb_share_to)
    RelativeLayout mRlFbShareTo;
    @Bind(R.id.tv_fb_account)
    TextView mTvFbAccount;
    @Bind(R.id.tv_fb_share_to)
    TextView mTvFbShareTo;
    /**
     * The unbind status dialog currently shown, or null; each show replaces the reference and
     * hideUnbindingDialog dismisses and clears it.
     */
    private Dialog mDialog;
    /**
     * Title length limit (125 or 250) and how many characters remain under it; textLeft is
     * recomputed from textTotal on every edit.
     */
    private int textTotal;
    private int textLeft;
    /**
     * Its shareTo code picks the target: 0 timeline, 1 group, 2 page, as read by the share-to
     * click handler, confirm, updateShareTo and the EventBus handlers.
     */
    private FbLiveInfo info;


    @Override
    protected void handleArguments(Bundle arguments) {

    }

    @Override
    protected void initUI() {
        mEdFbTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter comes from the full current length, not the change delta, so pasting
                // or deleting many characters at once stays correct; e.g. with a limit of 250 and
                // 40 characters typed it shows 210.
                textLeft = textTotal - s.length();
                updateTvTextLeft();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // initTextLeft must set textTotal before initFbAccount runs, because setting a saved title
        // there fires the watcher above, which subtracts from textTotal.
        initTextLeft();
        initFbAccount();

        mRlFbAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same validity test as initFbAccount: with no token, an expired token or no
                // publish_actions grant the row starts a login, otherwise it offers to revoke
                // access for the account name shown. The null check comes first so hasPermission
                // never reads a null token.
                if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired() || !hasPermission()) {
                    login();
                    ARVAnalytics.count(application, AnalyticsEvent.CAMERA_PAGE_CLICK_LINK_TO_F_B);
                } else {
                    Logger.getLogger(getClass()).i("onClick zzz: token isExpired:" + AccessToken.getCurrentAccessToken().isExpired());
                    String account = mTvFbAccount.getText().toString();
                    showCancelPermissionDialog(account);
                }
            }
        });

        mRlFbShareTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current target goes along with its shareTo code: code 0 sends the timeline
                // privacy id, 2 the page id, 1 the group id.
                Intent intent = new Intent(getActivity(), ShareToActivity.class);
                intent.putExtra("shareTo", info.getShareTo());
                if (info.getShareTo() == 0) {
                    intent.putExtra("privacy", info.getTimeLine().getPrivacyId());
                } else if (info.getShareTo() == 2) {
                    intent.putExtra("page", info.getPage().getId());
                } else if (info.getShareTo() == 1) {
                    intent.putExtra("group", info.getGroup().getId());
                } else {
                    // Any other shareTo code opens nothing.
                    return;
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Only acts when the share-to row is visible, which updateShareTo sets only after a valid,
     * permitted login shows an account; otherwise it just shows the unbound toast.
     */
    public void confirm() {
        if (mRlFbShareTo.getVisibility() == View.VISIBLE) {
            if (info.getShareTo() == 0) {
                ARVAnalytics.count(getActivity(), AnalyticsEvent.CAMERA_PAGE_LIVE_TO_F_B_TIMELINE);
            } else if (info.getShareTo() == 2) {
                ARVAnalytics.count(getActivity(), AnalyticsEvent.CAMERA_PAGE_LIVE_TO_F_B_PAGE);
            } else if (info.getShareTo() == 1) {
                ARVAnalytics.count(getActivity(), AnalyticsEvent.CAMERA_PAGE_LIVE_TO_F_B_GROUP);
            }
            // Reuses the manager's existing event when there is one, overwriting only its platform
            // (0) and Facebook info so its other settings are kept; a new event is built only when
            // none exists.
            OnLiveStartEvent liveStartEvent = LivePlatformManager.getInstance().getOnLiveStartEvent();
            info.setTitle(mEdFbTitle.getText().toString());
            info.reset();
            if (liveStartEvent == null) {
                liveStartEvent = new OnLiveStartEvent(0, info);
            } else {
                liveStartEvent.setPlatform(0);
                liveStartEvent.setFbLiveInfo(info);
            }
            LivePlatformManager.getInstance().setOnLiveStartEvent(liveStartEvent);
            // Stores the event under the current capture mode before signalling platform 0 as
            // finished.
            liveStartEvent.save(getActivity(), getCaptureMode());

            sendPlatformEventFinish(0);
        } else {
            toast(getString(R.string.fb_unbind));
        }
    }

    /**
     * Picks the limit by current app language: 125 characters when the check below matches, 250
     * otherwise. The LengthFilter enforces the same number, so textLeft stays between 0 and
     * textTotal.
     */
    private void initTextLeft() {
        //如果是中文，limit 125; if other language , limit 250
        if (AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587")) {
            textTotal = 125;
            textLeft = 125;
            mEdFbTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
        } else {
            textTotal = 250;
            textLeft = 250;
            mEdFbTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
        }
        updateTvTextLeft();
    }

    private void updateTvTextLeft() {
        mTvTextLeft.setText(textLeft + "");
    }

    private void initFbAccount() {
        // Reads getOnLiveStartEvent() without a null check, so an event must already exist in
        // LivePlatformManager. A fresh FbLiveInfo defaults to the timeline target with privacy id
        // "0" and the privacy_world label.
        if (LivePlatformManager.getInstance().getOnLiveStartEvent().getFbLiveInfo() == null) {
            info = new FbLiveInfo("", new TimeLine("0", getString(R.string.privacy_world)));
        } else {
            info = LivePlatformManager.getInstance().getOnLiveStartEvent().getFbLiveInfo();
            mEdFbTitle.setText(info.getTitle());
            mEdFbTitle.setSelection(mEdFbTitle.getText().toString().length());
        }
        // Three outcomes: an invalid or unpermitted token shows the unbound label and hides
        // share-to; a valid token with a loaded Profile shows its name; a valid token whose
        // Profile is not yet loaded waits on a ProfileTracker. The outer test is false only in
        // that last case.
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired() || !hasPermission() || Profile.getCurrentProfile() != null) {
            if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired() || !hasPermission()) {
                mTvFbAccount.setText(getString(R.string.fb_unbind));
                updateShareTo(false);
            } else {
                Logger.getLogger(getClass()).i("initFbAccount zzz: fb account:" + Profile.getCurrentProfile().getName());
                mTvFbAccount.setText(Profile.getCurrentProfile().getName());
                updateShareTo(true);
            }
        } else {
            // The tracker stops itself on the first profile change, then fills in the name and
            // shows the share-to row.
            ProfileTracker profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    stopTracking();
                    mTvFbAccount.setText(Profile.getCurrentProfile().getName());
                    updateShareTo(true);
                }
            };
            profileTracker.startTracking();
        }
    }

    /**
     * Shows or hides the share-to row; when shown it labels it from the shareTo code, treating any
     * code other than 0 or 2 as a group, so the matching timeline, page or group object in info
     * must be non-null.
     */
    public void updateShareTo(boolean dispaly) {
        UIKit.setVisible(mRlFbShareTo, dispaly);
        if (dispaly) {
            if (info.getShareTo() == 0) {
                mTvFbShareTo.setText(getString(R.string.share_to_timeline) + ": " + info.getTimeLine().getPrivacyName());
            } else if (info.getShareTo() == 2) {
                mTvFbShareTo.setText(getString(R.string.share_to_pages) + ": " + info.getPage().getName());
            } else {
                mTvFbShareTo.setText(getString(R.string.share_to_groups) + ": " + info.getGroup().getName());
            }
        }
    }

    /**
     * Assumes a current token exists, which every caller checks first; true when the granted
     * permissions include publish_actions.
     */
    public boolean hasPermission() {
        return AccessToken.getCurrentAccessToken().getPermissions().containsAll(Collections.singletonList("publish_actions"));
    }

    private void login() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Right after login the Profile may not be loaded yet; then a one-shot
                        // tracker waits for it, records the user info and refreshes the account
                        // row, otherwise the row refreshes at once.
                        if (Profile.getCurrentProfile() == null) {
                            ProfileTracker profileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    stopTracking();
                                    FBGraphAPIUtils.recordFbUserInfo();
                                    initFbAccount();
                                }
                            };
                            profileTracker.startTracking();
                        } else {
                            initFbAccount();
                        }

                        // Success is counted immediately, even while the profile load is still
                        // pending.
                        Map<String, String> params = new HashMap<>();
                        params.put("live_platform", "facebook");
                        ARVAnalytics.count(application, AnalyticsEvent.CAMERA_PAGE_LIVE_AUTHORIZE_SUCCESS, params);
                        ARVAnalytics.count(application, AnalyticsEvent.CAMERA_PAGE_LINK_TO_F_B_SUCCESS);
                    }

                    @Override
                    public void onCancel() {
                        Log.i("zzz", "cancel login");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // A login error shows a toast; a cancelled login only logs.
                        toast(getString(R.string.login_tip, getString(R.string.facebook_title)));
                    }
                });
        List<String> permissionNeeds = Collections.singletonList("publish_actions");
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
        // Requests publish_actions, the same permission hasPermission checks, with everyone as the
        // default audience.
        LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permissionNeeds);
    }


    private void showCancelPermissionDialog(String textOne) {
        FbUnbindDialog fbUnbindDialog = new FbUnbindDialog();
        fbUnbindDialog.setTitle(StrKit.getString(R.string.cancel_authorization));
        String descText = StrKit.getString(R.string.cancel_authorization_desc);
        // The account name is padded with a space on each side before it fills the description's
        // format slot.
        descText = String.format(descText, " " + textOne + " ");
        fbUnbindDialog.setTvTitleDesc(descText);
        fbUnbindDialog.setIvIcon(R.mipmap.all_ic_problem);
        fbUnbindDialog.setCommonConfirmDialogListener(new FbUnbindDialog.FbUnbindDialogListener() {
            @Override
            public void onfbUnbindConfirm() {
                // cancel Permission Logic
                cancelPermission();
                // The request runs asynchronously, so the progress dialog (type 0) shows first and
                // the callback later swaps it for a success (1) or failure (2) dialog.
                showUnbindingDialog(getString(R.string.unbinding), 0);
            }

            @Override
            public void onfbUnbindCancel() {

            }
        });
        fbUnbindDialog.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Revokes the app's permissions with a Graph API DELETE on /me/permissions using the current
     * token. The response's "success" flag decides the outcome, and a response with no JSON body
     * counts as failure.
     */
    private void cancelPermission() {
        GraphRequest removePermRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions",
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject jsonObject = response.getJSONObject();
                        if (jsonObject != null) {
                            try {
                                boolean isSuccess = jsonObject.getBoolean("success");
                                if (isSuccess) {
                                    // On success it logs out, clears and saves the stored Facebook
                                    // info, and reruns initFbAccount, which with no token now
                                    // shows the unbound label and hides share-to.
                                    LoginManager.getInstance().logOut();
                                    LivePlatformManager.getInstance().getOnLiveStartEvent().setFbLiveInfo(null);
                                    LivePlatformManager.getInstance().getOnLiveStartEvent().save(getActivity(), getCaptureMode());
                                    initFbAccount();
                                    hideUnbindingDialog();
                                    showUnbindingDialog(getString(R.string.unbind_success), 1);
                                    // The result dialog closes itself after three seconds.
                                    startDimissUnbindDialogTimeTask();
                                } else {
                                    hideUnbindingDialog();
                                    showUnbindingDialog(getString(R.string.unbind_fail), 2);
                                    startDimissUnbindDialogTimeTask();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            hideUnbindingDialog();
                            showUnbindingDialog(getString(R.string.unbind_fail), 2);
                            startDimissUnbindDialogTimeTask();
                        }
                    }
                }
        );
        removePermRequest.executeAsync();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void startDimissUnbindDialogTimeTask() {
        // A new Timer per call fires once after 3000 ms and runs hideUnbindingDialog on the
        // Timer's own thread.
        Timer disConnectCamreaTimer = new Timer();
        TimerTask disConnectCamreaTimerTask = new TimerTask() {
            @Override
            public void run() {
                hideUnbindingDialog();
            }
        };
        disConnectCamreaTimer.schedule(disConnectCamreaTimerTask, 3000);
    }

    /**
     * Only replaces the reference, so the result paths hide the progress dialog before showing a
     * new one.
     */
    private void showUnbindingDialog(String tipMessage, int unbindType) {
        mDialog = DailogUtils.showUnbindAlertView(getActivity(), tipMessage, unbindType);
    }

    private void hideUnbindingDialog() {
        // Clearing the field after dismiss makes a second hide a no-op, e.g. when the timer fires
        // after the dialog was already hidden.
        if (mDialog != null) { //sometimes, mDialog is null
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Subscribe
    public void onShareToTimeLine(TimeLine timeLine) {
        // Each handler sets the shareTo code and clears the other two targets, so info holds just
        // one non-null target, matching its code as updateShareTo and the share-to click expect.
        info.setShareTo(0);
        info.setTimeLine(timeLine);
        info.setPage(null);
        info.setGroup(null);
        updateShareTo(true);
    }

    @Subscribe
    public void onShareToPages(Page page) {
        // Pages use code 2.
        info.setShareTo(2);
        info.setPage(page);
        info.setTimeLine(null);
        info.setGroup(null);
        updateShareTo(true);
    }

    @Subscribe
    public void onShareToGroups(Group group) {
        // Groups use code 1.
        info.setShareTo(1);
        info.setGroup(group);
        info.setPage(null);
        info.setTimeLine(null);
        updateShareTo(true);
    }


}
