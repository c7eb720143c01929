/*
 * Runs the home screen: a bottom tab bar switches between community, gallery and settings
 * fragments, and a floating camera button sits beside the tabs. initUI creates the three fragments
 * and shows a default one. Tab taps reach switchFragment, which calls displayFragment to hide the
 * current fragment and add or show the chosen one. EventBus subscribers react to gallery edit
 * mode, camera status, application check results and red-dot refreshes. A ServiceChecker thread
 * started in onCreate waits, then calls checkService, which caches the service agreement and
 * registers the unread-count listeners; onDestroy stops that thread and removes the listeners.
 */
package com.melsatra.insta360air.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.upgrade.UpgradeServiceAgreementData;
import com.melsatra.insta360air.api.packapi.UpgradeApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.ApiFactory;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.check.AirAppUpgradeCheck;
import com.melsatra.insta360air.check.AirApplicationCheck;
import com.melsatra.insta360air.check.AirFirmwareCheck;
import com.melsatra.insta360air.check.BaseApplicationCheck;
import com.melsatra.insta360air.community.CommunityInstance;
import com.melsatra.insta360air.community.ICommunityApi;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.ui.community.CommunityFragment;
import com.melsatra.insta360air.community.ui.community.PostShareActivity;
import com.melsatra.insta360air.event.AirAppCheckStatusChangeEvent;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360air.event.DirectEnterCaptureEvent;
import com.melsatra.insta360air.event.RefreshRedDotEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.event.SwitchGalleryModeEvent;
import com.melsatra.insta360air.event.SwitchToGalleryEvent;
import com.melsatra.insta360air.event.TestEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.ServiceAgreement;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.AirNetworkManager;
import com.melsatra.insta360air.service.setting.SettingConfig;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.CheckCameraDevice;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.TransitionExit;
import com.melsatra.insta360air.ui.capture.CaptureActivity;
import com.melsatra.insta360air.ui.gallery.GalleryFragment;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.ClosableThread;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.widget.MainTabItem;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TransitionExit(android.R.transition.no_transition)
@CheckCameraDevice
@LayoutId(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    private static final String DIALOG_CHECK_OPEN_BETA = "dialog_check_open_beta";

    public static final Logger logger = Logger.getLogger(MainActivity.class);

    @Bind(R.id.mainTabhost)
    View mainTabhost;
    @Bind(R.id.bottomSpace)
    View bottomSpace;
    @Bind(R.id.setting_tab)
    MainTabItem settingTab;
    @Bind(R.id.gallery_tab)
    MainTabItem galleryTab;
    @Bind(R.id.community_tab)
    MainTabItem communityTab;
    @Bind(R.id.camera_tab)
    FloatingActionButton cameraTab;

    // Fragments
    CommunityFragment communityFragment;
    GalleryFragment galleryFragment;
    SettingFragment settingFragment;
    /**
     * Holds the fragment on screen. It is null until the first displayFragment call, and tab
     * behaviour compares against it by identity.
     */
    Fragment currentFragment;

    /**
     * This flag is static, so the screen-reverse check runs at most once per process, even across
     * new instances of this activity.
     */
    private static boolean showScreenReverseTipFlag = false;
    /**
     * Set by SwitchToGalleryEvent and cleared on the next onResume, which switches to the gallery
     * tab.
     */
    private boolean switchToGalleryFlag;

    private ServiceChecker serviceChecker;
    FragmentManager fragmentManager;
    /**
     * Holds the id returned by AirNetworkManager.test(), so onTestEvent reacts only to the reply
     * for this request.
     */
    int mTestEventId = -2;
    /**
     * Set when the capture screen is opened from the sticky event. The next onResume then only
     * clears the flag and skips its usual work.
     */
    private boolean directEnterCaptureActivity;
    /**
     * Stores the elapsedRealtime, in milliseconds, of the back press that showed the exit toast.
     * It starts at 0.
     */
    private long nLastBackPressedTime = 0;
    /**
     * Set at the start of checkService. ServiceChecker's wait loop stops once it sees the flag
     * set.
     */
    private boolean isCheckServiceAgreement = false;
    /**
     * Refreshes the community red dot when the unread notification count changes. It is registered
     * in checkService and removed in onDestroy.
     */
    private ICommunityApi.IOnNotificationCountCallback callback = new ICommunityApi.IOnNotificationCountCallback() {
        @Override
        public void onCountChanged() {
            updateCommunityRedDot();
        }
    };
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again and guards against a null action, so only the community
            // message-count broadcast refreshes the red dot.
            if (intent.getAction() != null && intent.getAction().equals(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction())) {
                updateCommunityRedDot();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the fragment on screen. The settings fragment gets the raw result,
        // and the gallery fragment gets it as a login callback.
        if (currentFragment instanceof SettingFragment) {
            settingFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (currentFragment instanceof GalleryFragment) {
            ((GalleryFragment) currentFragment).onLoginCallback(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // 某一页面有需要处理的返回键逻辑，交给此页面处理
        boolean handled = false;
        // Only the gallery fragment gets a chance to consume the back press; if it returns false,
        // the exit logic below runs.
        if (currentFragment == galleryFragment) {
            handled = galleryFragment.handleParentOnBackPressed();
        }

        // 没有页面处理时，两秒内再次按返回键退出
        if (!handled) {
            long nTempTime = SystemClock.elapsedRealtime();
            // For example, a press at 10000 ms shows the toast and stores 10000. A press at 11500
            // gives 1500 ms, within the 2000 ms window, and quits. A press at 12500 instead gives
            // 2500 ms, so the toast shows again and the stored time resets.
            if ((nTempTime - nLastBackPressedTime) > 2 * 1000) {
                toast(getString(R.string.exit_app), 2);
                nLastBackPressedTime = nTempTime;
            } else {
                application.quit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动服务条款获取守护
        serviceChecker = new ServiceChecker();
        // checkService is called from this thread's run method, so the request and the listener
        // registration run on the background thread, not the main thread.
        serviceChecker.start();
    }

    private void checkService() {
        isCheckServiceAgreement = true;

        // 请求服务条款
        UpgradeApi.upgradeServiceAgreement()
                .subscribe(new InstaApiSubscriber<UpgradeServiceAgreementData>() {
                    @Override
                    public void onApiSuccess(UpgradeServiceAgreementData upgradeServiceData) {
                        MainActivity.logger.i("zxz", "请求服务条款 onApiSuccess data:" + upgradeServiceData);
                        // The cached agreement is compared by refresh_code. With a cached code of
                        // 3, a server code of 4 overwrites the cache, while a server code of 3
                        // leaves it unchanged.
                        String serviceAgreementStr = AppValue.get("SERVICE_AGREEMENT");
                        if (null != serviceAgreementStr && !serviceAgreementStr.equals("")) {
                            ServiceAgreement serviceAgreementCache = new ServiceAgreement(serviceAgreementStr);
                            if (upgradeServiceData.refresh_code > serviceAgreementCache.refresh_code) {
                                MainActivity.logger.i("zxz", "请求服务条款 onApiSuccess 服务器更新，保存到本地");
                                AppValue.set("SERVICE_AGREEMENT", upgradeServiceData.dataStr);
                            }
                        } else {
                            // When the cache is missing or empty, the server copy is saved without
                            // any comparison.
                            MainActivity.logger.i("zxz", "请求服务条款 onApiSuccess 无缓存，保存到本地");
                            AppValue.set("SERVICE_AGREEMENT", upgradeServiceData.dataStr);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        super.onPlainError(e);
                        // On either error path the failure is only logged, and the cached
                        // agreement stays as it was.
                        MainActivity.logger.i("zxz", "请求服务条款 onPlainError:" + e.getMessage());
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        super.onApiError(error);
                        MainActivity.logger.i("zxz", "请求服务条款 onApiError:" + error.errorCode);
                    }
                });

        // 注册消息广播
        registerMessageBroadcast();
        // Both unread-count sources are registered only once the agreement request has been sent,
        // so the community red dot does not update before then.
        ApiFactory.getInstance().getCommunityApi().registerNotificationCountCallback(callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the checker stops its run method from calling checkService if it is still
        // waiting.
        serviceChecker.close();
        // 注销消息广播
        unRegisterMessageBroadcast();
        ApiFactory.getInstance().getCommunityApi().unRegisterNotificationCountCallback(callback);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume after a direct jump to capture skips the tip, the gallery switch, the
        // refresh posts and the application check, and only clears the flag.
        if (directEnterCaptureActivity) {
            directEnterCaptureActivity = false;
        } else {
            showScreenReverseTipIfNeeded();
            if (switchToGalleryFlag) {
                switchToGalleryFlag = false;
                switchFragment(findViewById(R.id.gallery_tab));
            }

            EventBus.getDefault().post(new RefreshRedDotEvent());
            EventBus.getDefault().post(new RefreshSettingsEvent());

            // The application check is created here only when none exists yet. A READY camera
            // status later replaces it with a new one.
            if (mAirApplicationCheck == null) {
                mAirApplicationCheck = new AirApplicationCheck();
                mAirApplicationCheck.doApplicationCheck();
            }
            // Records the request id so that onTestEvent can match the reply to it.
            mTestEventId = AirNetworkManager.getInstance().test();
        }

    }

    @Override
    protected void initUI() {
        fragmentManager = getSupportFragmentManager();
        communityFragment = new CommunityFragment();
        galleryFragment = new GalleryFragment();
        settingFragment = new SettingFragment();
        // The community tab is the default. The application restart flag or a true "toSetting"
        // intent extra opens settings instead.
        Fragment defaultFragment = communityFragment;
        boolean toSetting = getIntent().getBooleanExtra("toSetting", false);
        if (application.isRestartFlag() || toSetting) {
            defaultFragment = settingFragment;
        }
        displayFragment(defaultFragment);
    }

    @Override
    protected void initData() {
        // Starts one file search over the galleryOriginal folder under the current storage path,
        // using the panorama filter and tagged with the application's event id.
        String[] paths = {SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryOriginal/"};
        Serializable[] filters = {new AirFileManager.PanoramaFileFilter()};
        AirFileManager.getInstance().startSearchFiles(AirApplication.getInstance().getEventId(), paths, true, filters);
    }

    private void showScreenReverseTipIfNeeded() {
        // The flag is set before the conditions are tested, so the tip is not reconsidered later
        // in this process, even when it was not shown.
        if (!showScreenReverseTipFlag) {
            showScreenReverseTipFlag = true;
            // The tip is shown only when system auto-rotate is off and a SETTING_SCREEN_REVERSE
            // value is stored.
            if (!SystemUtils.isSettingAutoRotateON() && AppValue.notEmpty("SETTING_SCREEN_REVERSE")) {
                showScreenReverseTip();
            }
        }
    }

    public void showScreenReverseTip() {
        CommonConfirmDialog dialog = new CommonConfirmDialog();
        dialog.configureDialog(getString(R.string.tip_screen_reverse), "", getString(R.string.sure), getString(R.string.cancel), R.mipmap.all_ic_problem);
        // Confirming opens the system display settings. Cancelling posts RefreshSettingsEvent.
        dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                startActivity(intent);
            }

            @Override
            public void onCommonConfirmDialogCancel() {
                EventBus.getDefault().post(new RefreshSettingsEvent());
            }
        });
        dialog.show(getSupportFragmentManager());
    }

    @Subscribe
    public void onGallerySwitchEditMode(SwitchGalleryModeEvent event) {
        // Gallery edit mode hides the tab bar and its bottom spacer, and leaving edit mode
        // restores both.
        if (event.editMode) {
            mainTabhost.setVisibility(View.GONE);
            bottomSpace.setVisibility(View.GONE);
        } else {
            mainTabhost.setVisibility(View.VISIBLE);
            bottomSpace.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.setting_tab, R.id.gallery_tab, R.id.community_tab, R.id.camera_tab})
    public void switchFragment(View view) {
        switch (view.getId()) {
            case R.id.setting_tab:
                displayFragment(settingFragment);
                ARVAnalytics.count(this, AnalyticsEvent.SETTING_PAGE_ENTER);
                break;
            case R.id.gallery_tab:
                displayFragment(galleryFragment);
                ARVAnalytics.count(this, AnalyticsEvent.ALBUM_PAGE_ENTER);
                break;
            case R.id.community_tab:
                // Tapping community while it is already shown scrolls it to the top and refreshes
                // it. Otherwise it is shown and APP_LAUNCH_TIME is set to the current time.
                if (currentFragment == communityFragment) {
                    communityFragment.scrollToTopAndRefresh();
                } else {
                    displayFragment(communityFragment);
                    AppValue.setAsLong("APP_LAUNCH_TIME", System.currentTimeMillis());
                    UmengCommunityAnalytics.Community_Explore();
                }
                break;
            case R.id.camera_tab:
                // The camera button opens a new post when community is shown, and opens capture on
                // any other tab.
                if (currentFragment == communityFragment) {
                    PostShareActivity.launch(this, null);
                } else {
                    quickStartActivity(CaptureActivity.class);
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_ENTER);
                }
                break;
            default:
                break;
        }
    }

    private void displayFragment(Fragment fragment) {
        // A null fragment, or the one already shown, skips the transaction, but the tab states
        // below are still refreshed.
        if (fragment != null && fragment != currentFragment) {
            final FragmentTransaction ft = fragmentManager.beginTransaction();

            if (currentFragment != null) {
                ft.hide(currentFragment);
            }

            // The first display of a fragment adds it into R.id.fragment with a back-stack entry,
            // and later displays only show it. Hidden fragments stay added, so each keeps its
            // state across tab switches.
            if (!fragment.isAdded()) {
                ft.add(R.id.fragment, fragment);
                ft.addToBackStack(null).commit();
            } else {
                ft.show(fragment).commit();
            }
            currentFragment = fragment;
        }
        // Only the tab whose fragment was requested is enabled. The camera button shows the post
        // icon on community, the camera icon elsewhere, and is hidden on settings.
        galleryTab.setEnable(fragment == galleryFragment);
        communityTab.setEnable(fragment == communityFragment);
        settingTab.setEnable(fragment == settingFragment);
        cameraTab.setImageResource(currentFragment == communityFragment ? R.mipmap.fab_sub : R.mipmap.ic_cam_btn);
        UIKit.setVisible(cameraTab, fragment != settingFragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void directEnterCaptureActivity(DirectEnterCaptureEvent event) {
        // Removing the sticky event makes it act once, so it is not delivered again to a later
        // subscriber.
        EventBus.getDefault().removeStickyEvent(event);
        directEnterCaptureActivity = true;
        quickStartActivity(CaptureActivity.class);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_ENTER);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRedDot(RefreshRedDotEvent event) {
        // The settings tab's dot follows SettingConfig's pending-update state.
        settingTab.setRedDotVisible(SettingConfig.getInstance().hasUpdate());
    }

    @Subscribe
    public void switchToGallery(SwitchToGalleryEvent event) {
        switchToGalleryFlag = true;
    }

    @Subscribe
    public void onTestEvent(TestEvent event) {
        // Events with another id belong to other requests and are ignored.
        if (mTestEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                Log.e("onTestEvent", "event id " + event.getEventId());
                Log.e("onTestEvent", "event string " + event.getTestString());
            } else {
                Log.e("onTestEvent", "test event error");
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        super.onAirCameraStatusChange(event);
        // Only events with id -100 are acted on. ABSENT and READY both refresh the red dot and
        // settings, and READY also starts a new application check.
        if (event.getEventId() == -100) {
            switch (AirCamera.getInstance().getCameraStatus()) {
                case ABSENT:
                    EventBus.getDefault().post(new RefreshRedDotEvent());
                    EventBus.getDefault().post(new RefreshSettingsEvent());
                    break;
                case READY:
                    EventBus.getDefault().post(new RefreshRedDotEvent());
                    EventBus.getDefault().post(new RefreshSettingsEvent());
                    mAirApplicationCheck = new AirApplicationCheck();
                    mAirApplicationCheck.doApplicationCheck();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null until the first onResume or a READY camera status creates it.
     */
    private AirApplicationCheck mAirApplicationCheck;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirApplicationCheck(AirAppCheckStatusChangeEvent event) {
        // Results count only for id -103, and only while this activity's check exists with error
        // code 0.
        if (event.getEventId() == -103) {

            BaseApplicationCheck status = event.getmApplicationCheck();

            if (mAirApplicationCheck != null && mAirApplicationCheck.mApplicationCheckErrorCode == 0) {

                if (status instanceof AirFirmwareCheck) {
                    Logger.getLogger("appCheck").d("Main---------onAirApplicationCheck--AirFirmwareCheck");

                    // A firmware check result shows the update dialog if needed, and refreshes the
                    // red dot and settings when a newer firmware version is known.
                    showFirmwareUpdateDialogIfNeeded(1);

                    if (application.hasLaterFirmwareVersion()) {
                        EventBus.getDefault().post(new RefreshRedDotEvent());
                        EventBus.getDefault().post(new RefreshSettingsEvent());
                    }

                }

                // An app upgrade check result goes on to tryUpgrade.
                if (status instanceof AirAppUpgradeCheck) {
                    Logger.getLogger("appCheck").d("Main---------onAirApplicationCheck--AirAppUpgradeCheck");
                    tryUpgrade();
                }

            }
        }

    }

    // 更新消息红点
    private void updateCommunityRedDot() {
        // With no logged-in user the dot is hidden. Otherwise it shows when unread notifications
        // plus unread messages is non-zero, for example 0 + 2 = 2 shows it.
        if (null == LoginUser.getInstance()) {
            communityTab.setRedDotVisible(false);
        } else if (communityTab != null) {
            int totalCount = ApiFactory.getInstance().getCommunityApi().getUnReadNotificationCount() + ApiFactory.getInstance().getMessageApi().getTotalUnReadCount();
            communityTab.setRedDotVisible(totalCount != 0);
        }
    }

    // 注册广播，用于广播更新消息红点
    private void registerMessageBroadcast() {
        IntentFilter intentFilter = new IntentFilter(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction());
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app's process reach it.
        LocalBroadcastManager.getInstance(AirApplication.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegisterMessageBroadcast() {
        LocalBroadcastManager.getInstance(AirApplication.getInstance()).unregisterReceiver(broadcastReceiver);
    }

    // 最多等待 waitSeconds 秒后请求服务条款
    private class ServiceChecker extends ClosableThread {

        /**
         * This is the upper bound on the wait, counted in one-second sleeps.
         */
        public static final int waitSeconds = 10;

        @Override
        public void run() {
            // The count is incremented inside the condition, so at most 10 sleeps happen, with log
            // values 1 to 10.
            int nRemainCount = 0;
            // Waits up to waitSeconds one-second ticks. It stops early if the thread is stopped or
            // checkService has already run, and checkService is called unless the thread was stopped.
            while (running && nRemainCount++ < waitSeconds && !isCheckServiceAgreement) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MainActivity.logger.i("zxz", "请求服务条款计时：" + nRemainCount);
            }
            // Once the thread has been closed, for example by onDestroy, it returns without
            // requesting the agreement.
            if (!running) {
                return;
            }

            serviceChecker.close();
            MainActivity.logger.i("zxz", "请求服务条款");
            checkService();
        }
    }


}
