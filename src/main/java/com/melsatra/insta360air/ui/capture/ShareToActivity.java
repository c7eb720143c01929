/*
 * Hosts three tabs, timeline, groups and pages, each backed by a ShareToFragment, where the user
 * picks a Facebook destination to share to. initData reads the starting tab and the earlier choice
 * from the intent. It hands one argument bundle to all three fragments and installs them in the
 * tab layout. A tab change goes through getData, which loads the timeline directly. For groups or
 * pages it first checks the current access token for permissions; if any are missing, login
 * requests them and returns to that tab once the login succeeds. The confirm button forwards to
 * the fragment on the current tab.
 */
package com.melsatra.insta360air.ui.capture;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.TabEntity;
import com.melsatra.insta360air.service.share.platform.FBGraphAPIUtils;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.capture.ShareToFragment.GroupFragment;
import com.melsatra.insta360air.ui.capture.ShareToFragment.PageFragment;
import com.melsatra.insta360air.ui.capture.ShareToFragment.TimeLineFragment;
import com.melsatra.insta360air.util.UIKit;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@LayoutId(R.layout.activity_list)
public class ShareToActivity extends BaseActivity {

    @Bind(R.id.share_tab)
    CommonTabLayout shareTab;
    @Bind(R.id.fb_share_to_confirm)
    TextView confirmBtn;

    @OnClick(R.id.iv_back)
    void back() {

        finish();
    }

    @OnClick(R.id.fb_share_to_confirm)
    void confirm() {
        // Tab indices follow the order mFragments is filled in initData: 0 timeline, 1 group, 2
        // page; any other index does nothing.
        switch (shareTab.getCurrentTab()) {
            case 0:
                timelineFragment.confirm();
                break;
            case 1:
                groupFragment.confirm();
                break;
            case 2:
                pageFragment.confirm();
                break;
        }
    }

    /**
     * Created in initData; each login() call registers its callback against it, and
     * onActivityResult feeds it the login result.
     */
    public CallbackManager callbackManager;

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private TimeLineFragment timelineFragment;
    private GroupFragment groupFragment;
    private PageFragment pageFragment;

    /**
     * Index of the tab whose data was last loaded. A selection equal to it is ignored, and login()
     * snaps the tab bar back to it while permissions are requested.
     */
    private int lastPosition = 0;
    /**
     * Taken from the intent's isShare extra; the fragments read it through isShare() to choose
     * their empty-list message.
     */
    private boolean isShare = false;

    /**
     * True between onPause and onResume, so switchTo can hold a tab change until the activity is
     * in front again.
     */
    private boolean isPause = false;

    public boolean isShare() {
        return isShare;
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

        isShare = getIntent().getBooleanExtra("isShare", false);

        callbackManager = CallbackManager.Factory.create();

        // The intent must carry extras; if the shareTo key is absent, getInt gives 0, the timeline
        // tab.
        final int init = getIntent().getExtras().getInt("shareTo");

        String timeline = getString(R.string.share_to_timeline);
        String page = getString(R.string.share_to_pages);
        String group = getString(R.string.share_to_groups);

        // Ordered timeline, group, page to match the fragment list and the tab indices used
        // throughout, even though the strings are fetched in another order.
        String[] mTitles = {timeline, group, page};
        for (String mTitle : mTitles) {
            mTabEntities.add(new TabEntity(mTitle, 0, 0));
        }
        timelineFragment = new TimeLineFragment();
        groupFragment = new GroupFragment();
        pageFragment = new PageFragment();
        // One bundle is shared by all three fragments, and only the key for the starting tab is
        // filled. For example, shareTo 2 stores the page extra under "page", so the other
        // fragments read null for their own key.
        Bundle bundle = new Bundle();

        if (init == 0) {
            bundle.putString("privacy", getIntent().getExtras().getString("privacy"));
        } else if (init == 2) {
            bundle.putString("page", getIntent().getExtras().getString("page"));
        } else if (init == 1) {
            bundle.putString("group", getIntent().getExtras().getString("group"));
        }

        bundle.putInt("init", init);

        timelineFragment.setArguments(bundle);
        groupFragment.setArguments(bundle);
        pageFragment.setArguments(bundle);

        mFragments.add(timelineFragment);
        mFragments.add(groupFragment);
        mFragments.add(pageFragment);
        shareTab.setTabData(mTabEntities, this, R.id.share_fl, mFragments);

        // Set before the listener is added and before setCurrentTab(init), so selecting the
        // starting tab counts as unchanged and starts no load here. The group and page fragments
        // load themselves from initUI when init names their tab.
        lastPosition = init;

        shareTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

                if (position == lastPosition) {
                    return;
                }
                Logger.getLogger(this.getClass()).i("ldh", position);
                getData(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        shareTab.setCurrentTab(init);
    }

    /**
     * Loads one tab's fragment, first asking for Facebook permissions when the tab needs them.
     * lastPosition moves only once a load has started. A tab that triggers a login keeps the old
     * position until the login succeeds and getData runs again for it.
     */
    public void getData(int position) {

        switch (position) {
            case 0:

                timelineFragment.getData();
                lastPosition = position;
                // The timeline tab shows the confirm button at once; the group and page fragments
                // set it themselves from whether they hold items.
                setConfirmBtnVisible(true, 0);

                break;
            case 1:

                if (hasGroupPermission()) {
                    groupFragment.getData();
                    lastPosition = position;
                } else {
                    login(position);
                }

                break;
            case 2:

                if (hasPagePermission()) {

                    pageFragment.getData();
                    lastPosition = position;
                } else {

                    login(position);
                }

                break;
        }
    }

    public boolean hasFriendListPermission() {

        // Each permission check first needs a current access token. Without one it toasts,
        // finishes the activity and returns false, so the caller sees no permission and the screen
        // closes.
        if (AccessToken.getCurrentAccessToken() == null) {

            toast(getString(R.string.fb_unbind));
            finish();
            return false;
        }

        return AccessToken.getCurrentAccessToken().getPermissions().contains("read_custom_friendlists");
    }

    public boolean hasPagePermission() {

        if (AccessToken.getCurrentAccessToken() == null) {

            toast(getString(R.string.fb_unbind));
            finish();
            return false;
        }

        // Pages need both permissions; holding only one of them counts as missing, and a login is
        // requested.
        return AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList("manage_pages", "publish_pages"));
    }

    public boolean hasGroupPermission() {

        if (AccessToken.getCurrentAccessToken() == null) {

            toast(getString(R.string.fb_unbind));
            finish();
            return false;
        }

        return AccessToken.getCurrentAccessToken().getPermissions().contains("user_managed_groups");
    }

    /**
     * Puts the tab bar back on the last loaded tab, registers a login callback and starts a login
     * for the requested tab's permissions. Groups (1) ask for a read permission and pages (2) for
     * publish permissions. A successful login brings the flow back to getData for the same tab.
     */
    public void login(final int shareTo) {
        shareTab.setCurrentTab(lastPosition);

        Logger.getLogger(this.getClass()).i("ldh", "login" + shareTo);

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                FBGraphAPIUtils.recordFbUserInfo();

                // If the SDK has no profile yet, the tab switch waits for the tracker's first
                // profile change and then stops tracking so it runs once; otherwise switchTo runs
                // right away.
                if (Profile.getCurrentProfile() == null) {

                    ProfileTracker profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                            stopTracking();

                            shareTab.setCurrentTab(shareTo);
                            getData(shareTo);
                        }
                    };
                    profileTracker.startTracking();
                } else {

                    switchTo(shareTo);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // The SDK error is matched by its text to tell a login as a different account
                // apart from other failures, each with its own toast.
                if (exception.toString().contains("User logged in as different Facebook user")) {
                    toast(getString(R.string.fb_different_account_tip));
                } else {
                    toast(getString(R.string.login_tip, getString(R.string.facebook_title)));
                }
            }
        });

        List<String> permissions;

        switch (shareTo) {

            case 1:

                permissions = Collections.singletonList("user_managed_groups");
                LoginManager.getInstance().logInWithReadPermissions(this, permissions);

                break;
            case 2:

                permissions = Arrays.asList("manage_pages", "publish_pages");
                LoginManager.getInstance().logInWithPublishPermissions(this, permissions);
                break;
        }
    }

    /**
     * While paused it posts itself again every 300 ms until onResume clears isPause, then selects
     * and loads the tab. For example, a login that finishes before resume is applied within about
     * 300 ms of resuming.
     */
    private void switchTo(final int shareTo) {
        // retry later while paused so the tab switch happens once the activity is resumed
        if (isPause) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    switchTo(shareTo);
                }
            }, 300);
        } else {
            shareTab.setCurrentTab(shareTo);
            getData(shareTo);
        }
    }

    public void setConfirmBtnVisible(boolean visible, int tab) {
        // Calls for a tab other than the one shown are ignored, so a fragment that finishes
        // loading in the background cannot toggle the button for another tab.
        if (tab == shareTab.getCurrentTab()) {
            UIKit.setVisible(confirmBtn, visible);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the login screen's result to the callback manager; this is how the callback
        // registered in login() gets invoked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();

        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isPause = false;
    }
}
