/*
 * Lets the user pick a live-streaming platform from a tab bar, where each tab hosts a fragment
 * inside live_fl, and then confirm the choice. When AirApplication.hideFacebookLive is set,
 * initData builds three tabs (YouTube, Weibo, other); otherwise it builds four, with Facebook
 * first. Each fragment receives the capture mode from the launching intent, and the starting tab
 * comes from LivePlatformManager's last live-start event. The confirm button sends the current tab
 * index to the matching fragment's confirm and records an analytics count; each tab layout has its
 * own index mapping. Both the layout and the mapping read hideFacebookLive, so they stay aligned
 * only while that flag keeps one value.
 */
package com.melsatra.insta360air.ui.capture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.ARVAnalyticsUtil;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.live.LivePlatformManager;
import com.melsatra.insta360air.model.TabEntity;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.support.WebViewHeaderBarButtonActivity;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

@LayoutId(R.layout.activity_live_choice)
public class LiveChoiceActivity extends BaseActivity {
    @Bind(R.id.live_tab)
    CommonTabLayout liveTab;
    @Bind(R.id.live_fl)
    FrameLayout liveFl;
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.live_sure)
    TextView liveSure;
    @Bind(R.id.live_title)
    RelativeLayout liveTitle;

    /**
     * Fragments in tab order: entry i is the content of tab i, so it must line up with
     * mTabEntities.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    LiveFBFragment liveFBFragment;
    LiveOtherFragment liveOtherFragment;
    LiveYTFragment liveYTFragment;
    LivePeriscopeFragment livePeriscopeFragment;
    private LiveWeiboFragment mLiveWeiboFragment;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        // The capture mode arrives as a Serializable extra; if the extra is absent this is null,
        // and null is what every fragment receives.
        AirCaptureManager.CaptureMode captureMode = (AirCaptureManager.CaptureMode) getIntent().getSerializableExtra("capture_mode");
        String other = getString(R.string.other_set);
        // The platform number of the last live-start event decides which tab opens first.
        int onLiveStartEvent = LivePlatformManager.getInstance().getOnLiveStartEvent().getPlatform();
        if (AirApplication.hideFacebookLive) {
            String[] mTitles = new String[]{"YouTube", getString(R.string.weibo_title), other};
            int[] mIconUnselectIds = new int[]{R.mipmap.youtube, R.mipmap.weibo, R.mipmap.other_live};
            for (int i = 0; i < mTitles.length; i++) {
                mTabEntities.add(new TabEntity(mTitles[i], mIconUnselectIds[i], mIconUnselectIds[i]));
            }
            liveOtherFragment = new LiveOtherFragment();
            liveYTFragment = new LiveYTFragment();
            mLiveWeiboFragment = new LiveWeiboFragment();
            livePeriscopeFragment = new LivePeriscopeFragment();
            liveOtherFragment.setCaptureMode(captureMode);
            liveYTFragment.setCaptureMode(captureMode);
            mLiveWeiboFragment.setCaptureMode(captureMode);
            livePeriscopeFragment.setCaptureMode(captureMode);
            mFragments.add(liveYTFragment);
            mFragments.add(mLiveWeiboFragment);
            mFragments.add(liveOtherFragment);
            // CommonTabLayout pairs titles and fragments by index and swaps fragments in live_fl
            // itself, so both lists must have the same length and order.
            liveTab.setTabData(mTabEntities, this, R.id.live_fl, mFragments);
            // Facebook is missing here, so the platform number is shifted down by one. A value of
            // 2 opens tab 1 (Weibo), the same tab a value of 2 opens in the four-tab branch at
            // index 2.
            liveTab.setCurrentTab(onLiveStartEvent - 1);

        } else {
            String[] mTitles = new String[]{"Facebook", "YouTube", getString(R.string.weibo_title), other};
            int[] mIconUnselectIds = new int[]{R.mipmap.facebook, R.mipmap.youtube, R.mipmap.weibo, R.mipmap.other_live};
            for (int i = 0; i < mTitles.length; i++) {
                mTabEntities.add(new TabEntity(mTitles[i], mIconUnselectIds[i], mIconUnselectIds[i]));
            }
            liveOtherFragment = new LiveOtherFragment();
            liveFBFragment = new LiveFBFragment();
            liveYTFragment = new LiveYTFragment();
            livePeriscopeFragment = new LivePeriscopeFragment();
            mLiveWeiboFragment = new LiveWeiboFragment();
            liveFBFragment.setCaptureMode(captureMode);
            liveOtherFragment.setCaptureMode(captureMode);
            liveYTFragment.setCaptureMode(captureMode);
            mLiveWeiboFragment.setCaptureMode(captureMode);
            livePeriscopeFragment.setCaptureMode(captureMode);
            mFragments.add(liveFBFragment);
            mFragments.add(liveYTFragment);
            mFragments.add(mLiveWeiboFragment);
            mFragments.add(liveOtherFragment);
            liveTab.setTabData(mTabEntities, this, R.id.live_fl, mFragments);
            // With Facebook present, the platform number is used directly as the tab index.
            liveTab.setCurrentTab(onLiveStartEvent);
        }

        // Tab switching itself is done by CommonTabLayout. This listener only reacts when the
        // newly selected fragment is a LivePeriscopeFragment, by opening a web view screen.
        liveTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (mFragments.get(position) instanceof LivePeriscopeFragment) {
                    Intent intent = new Intent(LiveChoiceActivity.this, WebViewHeaderBarButtonActivity.class);
                    String title = "fasdfadsf";
                    intent.putExtra("title", title);
                    intent.putExtra("url", "www.baidu.com");
                    intent.putExtra("headerBarButtonOperate", WebViewHeaderBarButtonActivity.HeaderBarButtonOperate.PERISCOPE_LIVE);
                    startActivity(intent);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * For live_sure, the dispatch method is chosen by the same flag that built the tabs, so the
     * index mapping matches the visible tabs.
     */
    @OnClick({R.id.iv_back, R.id.live_sure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.live_sure:
                if (AirApplication.hideFacebookLive) {
                    setLiveInfo();
                } else {
                    setLiveInfoWithFacebook();
                }
                break;
        }
    }

    /**
     * Indices follow the four-tab order: Facebook, YouTube, Weibo, other. Any other index does
     * nothing.
     */
    private void setLiveInfoWithFacebook() {
        switch (liveTab.getCurrentTab()) {
            case 0:
                liveFBFragment.confirm();
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_F_B);
                break;
            case 1:
                liveYTFragment.confirm();
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_YOUTUBE);
                break;
            case 2:
                mLiveWeiboFragment.confirm();
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_WEIBO);
                break;
            case 3:
                liveOtherFragment.confirm();
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_OTHER);
                break;
        }
    }

    /**
     * Indices follow the three-tab order: YouTube, Weibo, other. Here the analytics count is
     * recorded before confirm runs.
     */
    private void setLiveInfo() {
        switch (liveTab.getCurrentTab()) {
            case 0:
                ARVAnalytics.count(application, AnalyticsEvent.CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_YOUTUBE);
                liveYTFragment.confirm();
                break;
            case 1:
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_WEIBO);
                mLiveWeiboFragment.confirm();
                break;
            case 2:
                ARVAnalytics.count(application, AnalyticsEvent.CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_OTHER);
                liveOtherFragment.confirm();
                break;
        }
    }

    /**
     * Results go first to the Facebook fragment's callback manager (only when the Facebook tab
     * exists and the manager is set), then to the base class, then to the Weibo fragment. The
     * authorize-success count is recorded whenever the result is forwarded to Facebook.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!AirApplication.hideFacebookLive) {
            if (liveFBFragment.callbackManager != null) {
                liveFBFragment.callbackManager.onActivityResult(requestCode, resultCode, data);
                ARVAnalytics.count(this, AnalyticsEvent.CAMERA_PAGE_LIVE_AUTHORIZE_SUCCESS, ARVAnalyticsUtil.createPlatformMap("FaceBook"));

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo fragment is created in both tab layouts; the null check covers a result
        // arriving before initData has run.
        if (mLiveWeiboFragment != null)
            mLiveWeiboFragment.onActivityResult(requestCode, resultCode, data);
    }
}
