/*
 * Base class for the app's activities. onCreate syncs the locale, may start sensor-driven portrait
 * flipping, pushes the activity onto ActivityStack and registers it on the event bus, then calls
 * the hooks initActivityFeature, handleIntent, setupLayout, initUI and initData in that order;
 * onDestroy undoes these registrations. It also provides shared helpers for toasts, a loading
 * dialog, app and firmware upgrade prompts, Weibo and share-target login, and camera-check
 * dialogs. Event-bus subscribers react to camera status and login events. onActivityResult sends
 * login results either to the pending Weibo handler or to the share target picked in the share
 * popup.
 */
package com.melsatra.insta360air.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.upgrade.UpgradeResultData;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.AirCameraCheck;
import com.melsatra.insta360air.camera.AirCameraCheckActivation;
import com.melsatra.insta360air.camera.AirCameraCheckOffset;
import com.melsatra.insta360air.camera.AirCameraCheckSerial;
import com.melsatra.insta360air.camera.CameraDetector;
import com.melsatra.insta360air.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.Location;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.meta.LocationManager;
import com.melsatra.insta360air.service.share.platform.AirWbAuthListener;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.ui.setting.SettingSelectionActivity;
import com.melsatra.insta360air.ui.view.dialog.AirCameraCheckActivationDialog;
import com.melsatra.insta360air.ui.view.dialog.AirCameraCheckOffsetDialog;
import com.melsatra.insta360air.ui.view.dialog.AirCameraCheckSerialDialog;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.util.AnnotationKit;
import com.melsatra.insta360air.util.EventBusKit;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.dialog.EnUpgradeDialog;
import com.melsatra.insta360air.widget.dialog.FwUpgradeDialog;
import com.melsatra.insta360air.widget.dialog.UpgradeDialog;
import com.melsatra.insta360air.widget.toast.InstaToast;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses must implement initUI and initData. They can override handleIntent, setupLayout and
 * teardownLayout, which onCreate and onDestroy call at fixed points.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * One logger shared by every subclass, because it is static and keyed to BaseActivity rather
     * than to the concrete class.
     */
    public static final Logger logger = Logger.getLogger(BaseActivity.class);
    private static final String DIALOG_CAMERA_CHECK_TAG = "dialog_camera_check_tag";
    private static final String DIALOG_LOGIN_TAG = "dialog_login_tag";
    /**
     * The single camera-status toast this activity owns. showToastAtTop and showToastBelowHeadbar
     * dismiss the previous one before replacing it, and onDestroy dismisses whatever is left.
     */
    private AirToast mAirToast;
    private SensorManager mSensorManager;
    private OrientationListener mOrientationListener;
    private Dialog mLoadingDialog;
    private SharePopupWindow mSharePopupWindow;
    /**
     * Set by showSharePopupWindow and called back from onAirLoginEvent once the chosen share
     * target finishes logging in.
     */
    private IOnShareTargetLoginResultListener mOnShareTargetLoginResultListener;
    private ShareTarget mBaseShareTarget;
    /**
     * Stops onActivityResult from passing a second result to the same share target. It is reset to
     * false each time a new target is selected.
     */
    private boolean mIsLoginResultGot;
    /**
     * Event id given to the current share-target login. onAirLoginEvent ignores login events whose
     * id differs, so results from other screens or earlier attempts are dropped.
     */
    private int mBaseShareLoginEventId;
    /**
     * Non-null only while a Weibo authorization is pending. Each of its callbacks clears it, and
     * onActivityResult checks it first to decide where a result goes.
     */
    private SsoHandler mWbSsoHandler;
    /**
     * Subclasses without a header bar set this to false, so the USB-connect toast is shown at the
     * top instead of below the bar.
     */
    protected boolean mHasHeaderBar = true;

    protected BaseActivity self = this;

    protected AirApplication application = Singleton.get(AirApplication.class);
    protected ActivityStack activityStack = Singleton.get(ActivityStack.class);
    private PowerManager.WakeLock mWakeLock;
    private AirCameraCheckActivationDialog mAirCameraCheckActivationDialog;
    private AirCameraCheckSerialDialog mAirCameraCheckSerialDialog;
    private AirCameraCheckOffsetDialog mAirCameraCheckOffsetDialog;

    /**
     * Order matters here. The locale is fixed before any layout is inflated, and window features
     * are requested in initActivityFeature before setupLayout adds content, since Android rejects
     * requestFeature after content is set. Views are bound before initUI and initData run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        syncLanguage();
        // 如果当前类型贴了 NoOrientationControl 则跟随横竖屏的变换而变换
        if (getClass().getAnnotation(NoOrientationControl.class) == null) {
            // Both accelerometer and magnetic-field readings are needed, because
            // OrientationListener builds a rotation matrix from the two together.
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mOrientationListener = new OrientationListener();
            mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        }
        // 调用activitystack的push方法
        activityStack.push(this);
        // 将本Activity的资源配置的Locale与应用的Locale同步
        Resources resources = getResources();
        // The activity's own Resources may still carry an older locale. Copying the application's
        // current locale into them makes strings inflated afterwards use the app language.
        DisplayMetrics dm = resources.getDisplayMetrics();
        // 首先获取本地最新的config
        Configuration config = resources.getConfiguration();
        // 使用应用当前的Locale
        config.locale = AirApplication.getInstance().getResources().getConfiguration().locale;
        resources.updateConfiguration(config, dm);
        // 订阅EventBus事件总线
        EventBusKit.register(this);
        // 初始化Activity的特性
        initActivityFeature();
        // 处理Intent
        handleIntent(getIntent());
        // 建立Activity的布局
        setupLayout();
        // 初始化UI逻辑
        initUI();
        // 初始化业务逻辑
        initData();
    }

    /**
     * Steps run in reverse order of onCreate: layout unbind, event-bus unregister, stack pop, then
     * sensor unregister. Nulling the sensor fields makes a repeated teardown skip the unregister
     * calls.
     */
    @Override
    protected void onDestroy() {
        // 隐藏InstaToast
        InstaToast.teardown(this);
        // 拆解Activity布局
        teardownLayout();
        // 取消订阅EventBus事件总线
        EventBusKit.unregister(this);
        // 出栈
        activityStack.pop(this);
        if (mSensorManager != null) {
            if (mOrientationListener != null) {
                mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
                mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
                mOrientationListener = null;
            }
            mSensorManager = null;
        }
        //隐藏AirToast
        if (mAirToast != null) {
            mAirToast.dismiss();
        }
        super.onDestroy();
    }

    /**
     * onResume时修正语言
     */
    @Override
    protected void onResume() {
        // Runs syncLanguage again on resume, so a language changed in another screen takes effect
        // when the user returns here.
        super.onResume();
        syncLanguage();
        // 统计从Activity开始到结束的总时长 - 前台
        ARVAnalytics.onFragmentActivityResume(this);
    }

    @Override
    protected void onPause() {
        // 统计从Activity开始到结束的总时长 - 后台
        ARVAnalytics.onFragmentActivityPause(this);
        super.onPause();
    }

    /**
     * The camera check runs on each gain of window focus, not just once in onCreate. A device
     * attached while the screen was covered is therefore picked up when the activity regains
     * focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            checkCameraDevice();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        syncLanguage();
    }

    protected abstract void initData();

    protected abstract void initUI();

    /**
     * Default layout setup. LayoutInjector handles this activity, then ButterKnife binds annotated
     * views. Subclasses that override it must still bind if they use injected views.
     */
    protected void setupLayout() {
        LayoutInjector.injectActivity(this);
        ButterKnife.bind(this);
    }

    protected void teardownLayout() {
        ButterKnife.unbind(this);
    }

    /**
     * Transitions are applied only on API 21 and above, and only when the concrete class carries
     * TransitionEnter or TransitionExit. The annotation value is a transition resource id.
     */
    protected void initActivityFeature() {
        if (Build.VERSION.SDK_INT >= 21) {
            // 根据@TransitionEnter和@TransitionExit注解设置进入和退出动画
            TransitionEnter transitionEnter = this.getClass().getAnnotation(TransitionEnter.class);
            if (transitionEnter != null) {
                setEnterAnimation(transitionEnter.value());
            }
            TransitionExit transitionExit = this.getClass().getAnnotation(TransitionExit.class);
            if (transitionExit != null) {
                setExitAnimation(transitionExit.value());
            }
        }
    }

    /**
     * Empty hook. onCreate passes the launch intent here before the layout exists, so overrides
     * should only read extras and not touch views.
     */
    protected void handleIntent(Intent intent) {
    }

    /**
     * Only activities annotated with CheckCameraDevice start the camera. CameraDetector decides
     * whether any device is available, so phones without one never call AirCamera.init.
     */
    private void checkCameraDevice() {
        if (AnnotationKit.hasAnnotation(this, CheckCameraDevice.class)) {
            CameraDetector cameraDetector = new CameraDetector(this);
            // 如果手机是无USB Host那么就不需要判定相机
            if (cameraDetector.hasAvailableDevice()) {
                AirCamera.getInstance().init();
            }
        }
    }

    /**
     * 启动新的Activity
     *
     * @param activityClz the activity class to be started
     */
    public void quickStartActivity(Class<? extends Activity> activityClz) {
        // Every quickStartActivity overload ends in the Intent version, which is a plain
        // startActivity call with no transition bundle.
        Intent intent = new Intent(this, activityClz);
        quickStartActivity(intent);
    }

    /**
     * 启动新的Activity, 并添加标识符告知目标是从哪里打开的
     *
     * @param activityClz the activity class to be started
     */
    public void quickStartActivity(Class<? extends Activity> activityClz, int form) {
        // Stores the origin under the extra key "form", which the target activity must read with
        // that same key.
        Intent intent = new Intent(this, activityClz);
        intent.putExtra("form", form);
        quickStartActivity(intent);
    }

    /**
     * 启动新的Activity
     *
     * @param intent the activity intent
     */
    public void quickStartActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * 用于界面跳转的动画
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Bundle getActivityTansitionBundle() {
        return ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setEnterAnimation(int transitionId) {
        this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition transition = TransitionInflater.from(this).inflateTransition(transitionId);
        this.getWindow().setEnterTransition(transition);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setExitAnimation(int transitionId) {
        this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition transition = TransitionInflater.from(this).inflateTransition(transitionId);
        this.getWindow().setExitTransition(transition);

    }

    /**
     * 启动新的Activity然后销毁上一个
     *
     * @param activityClz the activity class to be started
     */
    public void quickStartActivityThenFinish(Class<? extends Activity> activityClz) {
        // finish is called right after startActivity, so this activity leaves the stack once the
        // new one is launched.
        quickStartActivity(activityClz);
        finish();
    }

    /**
     * 启动新的Activity然后销毁上一个
     *
     * @param intent the activity intent
     */
    public void quickStartActivityThenFinish(Intent intent) {
        quickStartActivity(intent);
        finish();
    }

    public void toast(String msg) {
        toast(null, msg);
    }

    public void toast(Integer errorCode, String msg) {
        toast(errorCode, msg, 3);
    }

    public void toast(String msg, int duration) {
        toast(null, msg, duration);
    }

    /**
     * All toast overloads end in InstaToast.makeText. Overloads without a duration pass 3, and
     * those without an error code pass null.
     */
    public void toast(Integer errorCode, String msg, int duration) {
        InstaToast.makeText(this, errorCode, msg, duration).show();
    }

    public void toast2(String msg) {
        toast2(msg, 3);
    }

    public void toast2(String msg, int duration) {
        InstaToast.makeText(this, msg, duration).show2();
    }

    public void toast3(String msg) {
        toast3(msg, 3);
    }

    public void toast3(String msg, int duration) {
        InstaToast.makeText(this, msg, duration).show3();
    }

    public void toastTop(String msg) {
        InstaToast.makeText(this, msg, 3).showOnTop();
    }

    public void toastTop(Integer errorCode, String msg, int duration) {
        InstaToast.makeText(this, errorCode, msg, duration).showOnTop();
    }

    public void toastTop(Integer errorCode, String msg) {
        InstaToast.makeText(this, errorCode, msg, 3).showOnTop();
    }

    public void toastTop(String msg, int duration) {
        InstaToast.makeText(this, msg, duration).showOnTop();
    }

    public void toastWithOperation(int messageStringId, int operationStringId) {
        // The operation button opens SettingSelectionActivity with selectionId 0, whatever message
        // ids are passed in.
        InstaToast.makeText(this, null, StrKit.getString(messageStringId), 3).withOperation(StrKit.getString(operationStringId), new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(BaseActivity.this, SettingSelectionActivity.class);
                intent.putExtra("selectionId", 0);
                startActivity(intent);
            }
        }).show();
    }

    public void cancelToast() {
        // Tears down every InstaToast bound to this activity. onDestroy calls the same teardown.
        InstaToast.teardown(this);
    }

    /**
     * 初始化和修正语言
     */
    protected void syncLanguage() {
        AirLanguageManager.getInstance().syncLanguage();
    }

    /**
     * 处理固件升级对话框
     *
     * @param from 打开对话框的来源
     * @return 是否显示了固件升级对话框
     */
    public boolean showFirmwareUpdateDialogIfNeeded(int from) {
        // Returns true only when all of these hold: the activity is MainActivity, a later firmware
        // version exists, the notify flag is still set, and the stored firmware result is marked
        // forced. In that case the dialog is also shown. Any other case returns false and shows
        // nothing. Example: a later version with forced set to false gives false.
        boolean fireThisEvent = true;
        if (this instanceof MainActivity) {
            // 当有新版本固件版本的时候，检查是否可以显示弹框
            if (application.hasLaterFirmwareVersion() && application.isFirmwareUpgradeNeedNotify) {
                if (application.mFwUpgradeResultData != null && application.mFwUpgradeResultData.forced == true) {
                    // 显示固件升级弹出框
                    showFirmwareUpdateDialog(from);
                } else {
                    fireThisEvent = false;
                }
            } else {
                fireThisEvent = false;
            }
        } else {
            fireThisEvent = false;
        }
        return fireThisEvent;
    }

    public void showFirmwareUpdateDialog(int from) {
        // Passes the origin to the dialog under "firmware_update_dialog_from". It then clears
        // isFirmwareUpgradeNeedNotify, so a later showFirmwareUpdateDialogIfNeeded call returns
        // false.
        FwUpgradeDialog mFwUpgradeDialog = new FwUpgradeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("firmware_update_dialog_from", from);
        mFwUpgradeDialog.setArguments(bundle);
        mFwUpgradeDialog.show(getSupportFragmentManager());
        // 已经显示过了，不用再显示了
        application.isFirmwareUpgradeNeedNotify = false;
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_ANTISHAKE_SUPPORT_TO_FW_UPGRADE);
    }

    /**
     * The dialog is built once and reused. It fills the screen size from SystemUtils and cannot be
     * cancelled by back press or outside touch, so dismissLoadingDialog is the only way to close
     * it.
     */
    protected void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.progress_loading);
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.progress_dialog_loading, null);
            view.setGravity(Gravity.CENTER);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setContentView(view);
            WindowManager.LayoutParams lp = mLoadingDialog.getWindow().getAttributes();
            int[] size = SystemUtils.getScreenSize();
            lp.width = size[0];
            lp.height = size[1];
            mLoadingDialog.getWindow().setAttributes(lp);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        // The isShowing check makes repeated calls harmless instead of stacking show calls on one
        // dialog.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 如果当前界面为主界面, 则弹出升级提示
     *
     */
    public void tryUpgrade() {
        // Only MainActivity prompts, and only while isAppUpgradeNeedCheck is still set.
        if (this instanceof MainActivity && AirApplication.getInstance().isAppUpgradeNeedCheck) {
            showDialog();
        }
    }

    private void showDialog() {
        // The check flag is cleared only when upgrade data exists. With null data the check runs
        // again on the next tryUpgrade. A soft upgrade without important_tag clears the flag
        // without showing anything.
        UpgradeResultData upgradeResultData = application.mUpgradeResultData;
        if (upgradeResultData != null) {
            if (application.isNeedAppUpgrade) { // 判断是否要升级
                if (upgradeResultData.forced) { // 硬性升级
                    force(upgradeResultData);
                } else { // 软性升级
                    if (upgradeResultData.important_tag) { // important 升级
                        important(upgradeResultData);
                    }
                }
            }
            application.isAppUpgradeNeedCheck = false;
        }
    }

    public void important(UpgradeResultData upgradeResultData) {
        // A stored server version that differs from the result's version resets APP_UPDATE_PROMPT,
        // so a new release is prompted even after "don't remind" was chosen for an older one.
        String version = AppValue.get("APP_SERVER_VERSION_NAME");    // 本地记录的服务器版本号
        if (!upgradeResultData.version.equals(version)) {             // 如果当前版本号和本地不一致, 则重置提示标记
            AppValue.setAsBoolean("APP_UPDATE_PROMPT", false);
        }
        if (!AppValue.getAsBoolean("APP_UPDATE_PROMPT")) {            // 如果已设置不再提示, 则不进行弹窗提示
            // The two literals are equal, so the EnUpgradeDialog branch runs, with its checkbox
            // enabled through the true argument.
            if ("GooglePlay".equals("GooglePlay")) {
                EnUpgradeDialog dialog = new EnUpgradeDialog();
                dialog.setUpgradeResultData(upgradeResultData, true);
                dialog.show(getSupportFragmentManager());
            } else {
                cnUpgrade(upgradeResultData, true);
            }
            // Records this result's versionName, which the next call compares against.
            AppValue.set("APP_SERVER_VERSION_NAME", upgradeResultData.versionName);
        }
    }

    public void force(UpgradeResultData upgradeResultData) {
        // The comparison is always true, so a forced upgrade shows EnUpgradeDialog.
        if ("GooglePlay".equals("GooglePlay")) {
            EnUpgradeDialog dialog = new EnUpgradeDialog();
            // The false argument means the forced-upgrade dialog has no checkbox, unlike the one
            // shown by important.
            dialog.setUpgradeResultData(upgradeResultData, false);
            dialog.show(getSupportFragmentManager());
        } else {
            cnUpgrade(upgradeResultData, false);
        }

    }

    private void cnUpgrade(UpgradeResultData upgradeResultData, boolean hasCheckBox) {
        UpgradeDialog dialog = new UpgradeDialog();
        dialog.setUpgradeResultData(upgradeResultData, hasCheckBox);
        dialog.show(getSupportFragmentManager());
        // Posts RefreshSettingsEvent after showing the dialog so that subscribers refresh their
        // settings display.
        EventBus.getDefault().post(new RefreshSettingsEvent());
    }

    /**
     * 分享相关 1. 登录 2. 登出 3. 更新token 4. 分享
     */

    public void login(AirWbAuthListener airWbAuthListener) {
        // The handler is kept in a field because onActivityResult must forward the SSO result to
        // it through authorizeCallBack.
        mWbSsoHandler = new SsoHandler(this);
        mWbSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                logger.i("weibo live", "onSuccess");
                // A token is saved, with its userName stored in AppValue, only when its session is
                // valid. The caller's onSuccess is still invoked with an invalid token.
                if (oauth2AccessToken.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(BaseActivity.this, oauth2AccessToken);
                    String userName = oauth2AccessToken.getBundle().getString("userName");
                    AppValue.set("userName", userName);
                    logger.i("weibo live: ", "mWbAccessToken saved");
                }

                if (airWbAuthListener != null) {
                    airWbAuthListener.onSuccess(oauth2AccessToken);
                }
                mWbSsoHandler = null;
            }

            @Override
            public void cancel() {
                logger.i("weibo live", "cancel");
                if (airWbAuthListener != null) {
                    airWbAuthListener.onCancel();
                }
                mWbSsoHandler = null;
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                logger.i("weibo live", "onFailure");
                if (airWbAuthListener != null) {
                    airWbAuthListener.onFailure(wbConnectErrorMessage);
                }
                mWbSsoHandler = null;
            }
        });
    }

    public void logout() {
        // Clears the Weibo token stored through AccessTokenKeeper, using the application context.
        AccessTokenKeeper.clear(AirApplication.getInstance());
    }

    public void updateToken(RequestListener requestListener) {
        // A refresh is attempted only when the stored token has a non-empty refresh token.
        // Otherwise nothing happens and requestListener is never called.
        if (!TextUtils.isEmpty(AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getRefreshToken())) {
            AccessTokenKeeper.refreshToken("YOUR_WEIBO_APP_KEY", this, requestListener);
        }
    }

    @Subscribe
    public void OnAirCameraCheckStatusChange(AirCameraCheckStatusChangeEvent event) {
        /**
         * 1. 如果当前没有对话框展示则首先弹出
         * 2. 如果检测流程步骤变了则替换对话框
         */
        if (event.getEventId() == -101) {
            // Only events with id -101 and a non-zero check error code are handled. The dialog
            // type follows the class of the current check step: activation, serial or offset.
            AirCameraCheck airCameraCheck = AirCamera.getInstance().getCameraCheckStep();
            if (AirCamera.getInstance().getCameraCheckErrorCode() != 0) {
                // 在激活环节如果当前没有对话框展示则首先弹出
                if (airCameraCheck instanceof AirCameraCheckActivation) {
                    // A new dialog is created when none exists or the previous one is no longer
                    // visible. Each of the three dialogs uses the same fragment tag.
                    if (mAirCameraCheckActivationDialog == null || !mAirCameraCheckActivationDialog.isVisible()) {
                        mAirCameraCheckActivationDialog = new AirCameraCheckActivationDialog();
                        mAirCameraCheckActivationDialog.show(getSupportFragmentManager(), DIALOG_CAMERA_CHECK_TAG);
                    }
                }
                // 在序列号环节如果当前没有对话框展示则首先弹出
                if (airCameraCheck instanceof AirCameraCheckSerial) {
                    if (mAirCameraCheckSerialDialog == null || !mAirCameraCheckSerialDialog.isVisible()) {
                        mAirCameraCheckSerialDialog = new AirCameraCheckSerialDialog();
                        mAirCameraCheckSerialDialog.show(getSupportFragmentManager(), DIALOG_CAMERA_CHECK_TAG);
                    }
                }
                // 在偏移环节如果当前没有对话框展示则首先弹出
                if (airCameraCheck instanceof AirCameraCheckOffset) {
                    if (mAirCameraCheckOffsetDialog == null || !mAirCameraCheckOffsetDialog.isVisible()) {
                        mAirCameraCheckOffsetDialog = new AirCameraCheckOffsetDialog();
                        mAirCameraCheckOffsetDialog.show(getSupportFragmentManager(), DIALOG_CAMERA_CHECK_TAG);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        if (event.getEventId() == -100) {
            // Every live BaseActivity is registered on the bus, so only the one whose class
            // matches the top of ActivityStack reacts. Two stacked instances of the same class
            // would both pass this check.
            ActivityStack activityStack = Singleton.get(ActivityStack.class);
            if (activityStack.getTopActivity().getClass().getName().equals(this.getClass().getName())) {
                AirCamera.CameraStatus cameraStatus = AirCamera.getInstance().getCameraStatus();
                switch (cameraStatus) {
                    case PLUGIN:
                        // 如果本页面是带有HeaderBar的页面
                        if (mHasHeaderBar) {
                            logger.d("show toast below header bar");
                            // The new toast replaces mAirToast without dismissing an earlier one
                            // first, unlike showToastAtTop.
                            mAirToast = new AirToast().setInfoText(R.string.usb_connect).showBelowHeaderBar(BaseActivity.this);
                        } else {
                            logger.d("show toast top");
                            mAirToast = new AirToast().setInfoText(R.string.usb_connect).showTop(BaseActivity.this);
                        }
                        Location location = LocationManager.getInstance().getLocation();
                        // Analytics gets the location's locale, or "OTHERS" when LocationManager
                        // has no location yet.
                        String locale = location != null ? location.getLocale() : "OTHERS";
                        Map<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("locale", locale);
                        ARVAnalytics.count(application, AnalyticsEvent.CONNECTION_SUCCESS, paramsMap);
                        break;
                    case ABSENT:
                        if (mAirToast != null) {
                            mAirToast.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Called by AirCameraService on the top activity once it holds a newly attached camera.
     */
    public void onCameraConnected() {
        // Always shows the USB-connect toast at the top, whatever mHasHeaderBar says.
        showToastAtTop(new AirToast().setInfoText(R.string.usb_connect));
    }

    public void showToastAtTop(AirToast toast) {
        // Dismisses and drops any current toast first, so only one AirToast is tracked at a time.
        hideToast();
        mAirToast = toast;
        mAirToast.showTop(BaseActivity.this);
    }

    public void showToastBelowHeadbar(AirToast toast) {
        hideToast();
        mAirToast = toast;
        mAirToast.showBelowHeaderBar(BaseActivity.this);
    }

    public void hideToast() {
        if (mAirToast != null) {
            mAirToast.dismiss();
            mAirToast = null;
        }
    }

    //------------------------------------------------Util---------------------------------------------------------------------

    protected void setFullScreen(boolean isFullScreen) {
        // Full screen also hides the navigation bar with sticky immersive mode. Turning it off
        // only clears FLAG_FULLSCREEN and leaves systemUiVisibility as it was.
        Window window = getWindow();
        if (isFullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(params);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void setScreenAlwaysWaked(boolean isWaked) {
        // Each true call creates and acquires a new wake lock stored in mWakeLock. A false call
        // releases the stored lock only if it is still held.
        if (isWaked) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.toString());
            mWakeLock.acquire();
        } else {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * Both variants share icon, title, checkbox and listener. With needSync the description and
     * cancel label are formatted with the two service names. The checkbox starts from
     * HIDE_LOGIN_DIALOG, which defaults to true.
     */
    protected AirConfirmDialog showInstaLoginDialog(boolean needSync, String serviceTypeName, String serviceTypeName2, AirConfirmDialog.AirConfirmDialogButtonClickListener airConfirmDialogButtonClickListener) {
        ARVAnalytics.count(this, AnalyticsEvent.SHARE_CLICK_SHARE_PLATFORM_WITHOUT_LOGIN);
        AirConfirmDialog dialog = new AirConfirmDialog();
        if (!needSync) {
            dialog.setCloseVisible(true)
                    .setIcon(R.mipmap.all_ic_problem)
                    .setTitle(R.string.not_login)
                    .setDescription(R.string.not_login_desc)
                    .setCheckBoxVisible(true)
                    .setCheckBoxChecked(AppValue.getAsBoolean("HIDE_LOGIN_DIALOG", true))
                    .setButtonConfirm(R.string.login_firt)
                    .setButtonCancel(R.string.share_first)
                    .setAirConfirmDialogButtonClickListener(airConfirmDialogButtonClickListener)
                    .show(getSupportFragmentManager(), DIALOG_LOGIN_TAG);
        } else {
            dialog.setCloseVisible(true)
                    .setIcon(R.mipmap.all_ic_problem)
                    .setTitle(R.string.not_login)
                    .setDescription(getString(R.string.not_login_desc_with_check_server, serviceTypeName))
                    .setCheckBoxVisible(true)
                    .setCheckBoxChecked(AppValue.getAsBoolean("HIDE_LOGIN_DIALOG", true))
                    .setButtonConfirm(R.string.login_firt)
                    .setButtonCancel(getString(R.string.share_only, serviceTypeName2))
                    .setAirConfirmDialogButtonClickListener(airConfirmDialogButtonClickListener)
                    .show(getSupportFragmentManager(), DIALOG_LOGIN_TAG);
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        // 重要：发起 SSO 登录的 Activity 必须重写 onActivityResult
        super.onActivityResult(requestCode, resultCode, data);

        // 微博登录
        if (mWbSsoHandler != null) {
            // A pending Weibo authorization takes priority. Only when none is pending does a
            // selected share target receive the result, and only once per selection.
            mWbSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // 其他登录
        else if (mBaseShareTarget != null && !mIsLoginResultGot) {
            mIsLoginResultGot = true;
            mBaseShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    public interface IOnShareTargetLoginResultListener {
        /**
         * Receives the share target, a result code (0 success, -12011 cancelled, -12012 failed)
         * and the platform name.
         */
        void onShareTargetLoginResult(ShareTarget shareTarget, int errorCode, String platfromName);
    }

    /**
     * The popup's selection callback stores the target, gives it a fresh event id and starts its
     * login. The login result later arrives through onActivityResult or onAirLoginEvent.
     */
    public void showSharePopupWindow(SharePopupWindow.Type type, IOnShareTargetLoginResultListener onShareTargetLoginResultListener) {
        mOnShareTargetLoginResultListener = onShareTargetLoginResultListener;
        mSharePopupWindow = new SharePopupWindow();
        mSharePopupWindow.setType(type);
        mSharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(ShareTarget shareTarget) {
                mBaseShareTarget = shareTarget;
                mBaseShareLoginEventId = AirApplication.getInstance().getEventId();
                mIsLoginResultGot = false;
                mBaseShareTarget.login(mBaseShareLoginEventId, BaseActivity.this);
            }
        });
        mSharePopupWindow.setType(SharePopupWindow.Type.RECOMMEND);
        mSharePopupWindow.show(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Runs on the main thread. It maps the event's code to the listener's code: 0 stays 0, 2
        // becomes -12011, and any other value becomes -12012.
        if (mBaseShareLoginEventId == event.getEventId() && mOnShareTargetLoginResultListener != null) {
            // 0: 登录成功, 2: 登录取消, 其他: 登录失败
            switch (event.getErrorCode()) {
                case 0:
                    mOnShareTargetLoginResultListener.onShareTargetLoginResult(mBaseShareTarget, 0, event.getPlatform());
                    break;
                case 2:
                    mOnShareTargetLoginResultListener.onShareTargetLoginResult(mBaseShareTarget, -12011, event.getPlatform());
                    break;
                default:
                    mOnShareTargetLoginResultListener.onShareTargetLoginResult(mBaseShareTarget, -12012, event.getPlatform());
                    break;
            }
        }
    }

    /**
     * Reads accelerometer and magnetic-field events, computes pitch and roll in degrees, and
     * switches between portrait and reverse portrait once the device tilts past 45 degrees.
     */
    private class OrientationListener implements SensorEventListener {
        private float[] accelerometerValues = new float[3];
        private float[] magneticFieldValues = new float[3];

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // 判断当前是加速度传感器还是地磁场传感器事件
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // Each event updates only the array for its own sensor type, and the orientation
                // is recalculated after every event from the latest readings of both sensors.
                magneticFieldValues = sensorEvent.values;
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = sensorEvent.values;
            }

            calculateOrientation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        private void calculateOrientation() {
            float[] values = new float[3];
            float[] R = new float[9];
            // The null argument skips the inclination matrix. getOrientation then fills values
            // with azimuth, pitch and roll in radians.
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(R, values);
            double[] calculatedValues = new double[3];
            // Pitch
            calculatedValues[1] = Math.toDegrees(values[1]);
            // Roll
            calculatedValues[2] = Math.toDegrees(values[2]);
            // Pitch must dominate roll and exceed 45 degrees in magnitude. Example: pitch -60 with
            // roll 10 requests PORTRAIT, pitch 50 requests REVERSE_PORTRAIT, and pitch 30 with
            // roll 50 changes nothing. Landscape is never requested here.
            if (Math.abs(calculatedValues[1]) >= Math.abs(calculatedValues[2])) {
                if (Math.abs(calculatedValues[1]) > 45) {
                    if (calculatedValues[1] > 0) {
                        // The current requested orientation is compared first, so a steady tilt
                        // does not call setRequestedOrientation on every sensor event.
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        }
                    } else {
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                }
            }
        }
    }
}
