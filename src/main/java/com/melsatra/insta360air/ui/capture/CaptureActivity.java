/*
 * Runs the camera screen for a connected Air camera in four modes: photo capture, video recording,
 * 360 live streaming and animated live streaming. The mode radio group picks the mode, which is
 * held in mCaptureMode. User input from the shutter button, hardware keys and settings popups goes
 * to AirCaptureManager for stored per-mode settings, and to AirCamera or the CaptureFragment for
 * actions. Results come back through the AirCamera status callback, EventBus subscribers and the
 * LiveListener. Almost every path ends in updateUI, which rebuilds enabled and visible controls
 * from camera status and mode. A live session is coordinated by a LiveManager, rebuilt on each
 * switch into a live mode, together with a BaseScene that drives the live overlay views.
 */
package com.melsatra.insta360air.ui.capture;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.analytics.param.capture.OpenCameraPreviewParam;
import com.melsatra.insta360air.analytics.param.capture.RecordVideoParam;
import com.melsatra.insta360air.analytics.param.capture.RecordVideoSuccessParam;
import com.melsatra.insta360air.analytics.param.capture.TakePhotoParam;
import com.melsatra.insta360air.analytics.param.live.ClickLiveBtnParam;
import com.melsatra.insta360air.analytics.param.live.CreateLiveSuccess;
import com.melsatra.insta360air.analytics.param.live.FbStartLiveSuccessParam;
import com.melsatra.insta360air.analytics.param.live.StopLiveParam;
import com.melsatra.insta360air.analytics.param.live.StopLivePlatformParam;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.AirCamera.CameraStatus;
import com.melsatra.insta360air.camera.AirCameraInfo;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360air.event.AirFileSearchResultEvent;
import com.melsatra.insta360air.event.AirWbShowLiveEvent;
import com.melsatra.insta360air.event.PlatformSelectEvent;
import com.melsatra.insta360air.live.LiveListener;
import com.melsatra.insta360air.live.LiveManager;
import com.melsatra.insta360air.live.LivePlatformManager;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.weibo.WbLiveInfo;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.melsatra.insta360air.service.AirCaptureManager.CaptureMode;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.AirLocationManager;
import com.melsatra.insta360air.service.AirSensorManager;
import com.melsatra.insta360air.service.camera.setting.CameraStreamResolution;
import com.melsatra.insta360air.service.camera.setting.CaptureResolution;
import com.melsatra.insta360air.service.camera.setting.CaptureSetting;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilter;
import com.melsatra.insta360air.service.meta.WebPageManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.capture.components.CaptureCountDownView;
import com.melsatra.insta360air.ui.capture.components.CaptureFlash;
import com.melsatra.insta360air.ui.capture.components.CaptureThumb;
import com.melsatra.insta360air.ui.capture.liveScene.AnimationLiveScene;
import com.melsatra.insta360air.ui.capture.liveScene.BaseScene;
import com.melsatra.insta360air.ui.capture.liveScene.PanoLiveScene;
import com.melsatra.insta360air.ui.fragment.BasicPreviewFragment;
import com.melsatra.insta360air.ui.fragment.CaptureFragment;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.ui.setting.QuestionAndHelpActivity;
import com.melsatra.insta360air.ui.support.WebViewHeaderBarButtonActivity;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.ui.view.dialog.AirInfoDialog;
import com.melsatra.insta360air.ui.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360air.ui.view.popupwindow.BitratePopupWindow;
import com.melsatra.insta360air.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360air.ui.view.popupwindow.ExposurePopupWindow;
import com.melsatra.insta360air.ui.view.popupwindow.LatencyPopupWindow;
import com.melsatra.insta360air.ui.view.popupwindow.ResolutionPopupWindow;
import com.melsatra.insta360air.ui.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;
import com.melsatra.insta360air.widget.dialog.DailogUtils;
import com.melsatra.insta360air.widget.dialog.LiveAnimitionGuideDialog;
import com.melsatra.insta360air.widget.dialog.LiveInfoDialog;
import com.melsatra.insta360air.widget.dialog.LiveSureDialogFragment;
import com.melsatra.insta360air.widget.toast.InstaToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity implementing the AirCamera callback, so the camera reports preview, capture, record and
 * live changes here. It also implements the fragment's animated-live callback, so animated-live
 * errors, completion and timer ticks arrive here too. The layout comes from the LayoutId
 * annotation, and the Bind fields are filled by ButterKnife from that layout.
 */
@LayoutId(R.layout.activity_capture)
public class CaptureActivity extends BaseActivity implements AirCamera.IAirCameraCallback, CaptureFragment.ILiveAnimitionCallback {

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    /**
     * Request code passed to requestPermissions in initData; onRequestPermissionsResult only reads
     * grants that come back with this code.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1000;
    /**
     * Broadcast action the network receiver listens to while a live stream runs; it is registered
     * in startLive and unregistered in stopLive.
     */
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Fragment tag under which showWbShowLiveDialog shows the Weibo live summary dialog.
     */
    private static final String TAG_WB_SHOW_LIVE_DIALOG = "dialog_wb_show_live";
    @Bind(R.id.capture_circularProgress)
    CircularProgress mCaptureCircularProgress;
    @Bind(R.id.capture_header_bar)
    LinearLayout mCaptureHeaderBar;
    @Bind(R.id.capture_back)
    ImageView mCaptureBack;
    @Bind(R.id.capture_help)
    ImageView mCaptureHelp;
    @Bind(R.id.capture_control_header)
    FrameLayout mCaptureControlHeader;
    @Bind(R.id.capture_control_panel)
    LinearLayout mCaptureControlPanel;
    @Bind(R.id.capture_shutter)
    Button mCaptureShutter;
    @Bind(R.id.capture_anti_shake)
    CheckBox mCaptureAntiShake;
    @Bind(R.id.capture_filter)
    CheckBox mCaptureFilter;
    @Bind(R.id.capture_setting)
    CheckBox mCaptureSetting;
    @Bind(R.id.capture_live_setting)
    CheckBox mCaptureLiveSetting;
    @Bind(R.id.capture_thumb)
    CaptureThumb mCaptureThumb;
    @Bind(R.id.capture_mode_panel)
    RadioGroup mCaptureModeRadioGroup;
    @Bind(R.id.capture_mode_capture)
    RadioButton mCaptureModeCapture;
    @Bind(R.id.capture_panorama_switch)
    CheckBox mCapturePanoramaSwitch;
    @Bind(R.id.capture_time_counter_red_dot)
    ImageView mCaptureRedPoint;
    @Bind(R.id.capture_time_counter_text)
    TextView mCaptureTimeText;
    @Bind(R.id.capture_time_counter)
    LinearLayout mCaptureTimeCounter;
    @Bind(R.id.capture_record_storage)
    TextView mCaptureRecordStorage;
    @Bind(R.id.capture_root)
    FrameLayout mCaptureRoot;
    @Bind(R.id.capture_flash)
    CaptureFlash mCaptureFlash;
    @Bind(R.id.capture_fragment_container)
    FrameLayout mCaptureFragmentContainer;
    @Bind(R.id.capture_last_frame)
    ImageView mCaptureLastFrame;
    @Bind(R.id.capture_window_area)
    FrameLayout mCaptureWindowArea;
    @Bind(R.id.capture_tv_bitrate)
    TextView mCaptureTvBitrate;
    @Bind(R.id.capture_tv_resolution_bitrate)
    TextView mCaptureTvResolutionBitrate;
    @Bind(R.id.capture_count_down_view)
    CaptureCountDownView mCaptureCountDownView;
    @Bind(R.id.capture_live_platform)
    ImageButton mCaptureLivePlatForm;
    @Bind(R.id.capture_tv_live_msg)
    TextView mCaptureTvLiveMsg;
    @Bind(R.id.capture_yt_channel_title)
    TextView mCaptureYtChannelTitle;
    @Bind(R.id.fl_live_dynamic_container)
    FrameLayout mFLLiveDynamicContainer;
    @Bind(R.id.capture_live_info)
    ImageView mCaptureLiveInfo;
    /**
     * Current mode; it decides what the shutter does, which settings are offered and which render
     * strategy updateUI applies. initData sets it to CAPTURE, and afterwards only the mode radio
     * group listener changes it.
     */
    private AirCaptureManager.CaptureMode mCaptureMode;
    private CaptureFragment mCaptureFragment;
    private AirSensorManager mAirSensorManager;
    /**
     * Overlay controller for the active live mode, either a PanoLiveScene or an
     * AnimationLiveScene. It is only assigned in the mode radio group listener when a live mode is
     * picked, and live paths such as stopLive and checkLiveNetWork call into it.
     */
    private BaseScene mLiveScene;
    /**
     * Kept so the new-feature guide is built at most once per activity instance, even though the
     * preview can start many times while the activity lives.
     */
    private LiveAnimitionGuideDialog mLiveAnimitionGuideDialog;
    /**
     * Set true only by the "play" live message and cleared at the start of every other message.
     * updateUI and the capture settings list read it to re-enable live settings while the stream
     * is in that state.
     */
    public boolean isPaused = false;
    /**
     * Receives LiveManager callbacks: ready with the push URL, status strings through livingMsg,
     * and error text through onError.
     */
    private LiveListener liveListener = new LiveListener() {
        @Override
        public void ready(String rtmpUrl) {
            // Starts pushing only when the preview runs and the manager still reports a connecting
            // live, so a ready callback that arrives in any other state starts nothing. After
            // starting, the manager is marked as pushing and platform-specific success analytics
            // are sent.
            AirCamera airCamera = AirCamera.getInstance();
            // Platform code from the live start event. The analytics switch below names the codes:
            // 0 Facebook, 1 YouTube, 2 Weibo, 3 custom RTMP.
            int liveMode = LivePlatformManager.getInstance().getOnLiveStartEvent().getPlatform();
            if (airCamera.isPreviewing() && mLiveManager != null && mLiveManager.isLiveConnecting()) {
                if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                    logger.d("live start");

                    // Width and height come from the LIVE resolution for this platform. The
                    // bitrate setting is in megabits and is scaled to bits per second here, so an
                    // mBitrate of 4 becomes 4,000,000.
                    airCamera.startLive(
                            AirCaptureManager.getInstance().getCaptureResolution(AirCaptureManager.CaptureMode.LIVE, liveMode).mWidth,
                            AirCaptureManager.getInstance().getCaptureResolution(AirCaptureManager.CaptureMode.LIVE, liveMode).mHeight,
                            (mBitrate * 1000 * 1000), rtmpUrl, true);
                } else if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION && mCaptureFragment != null) {
                    logger.d("live animation start");

                    // false selects the window-area rectangle stored by onWindowFocusChanged, not
                    // the full-root rectangle stored under true.
                    Rect liveAnimationRectangle = AirCaptureManager.getInstance().getLiveAnimationRectangle(false);

                    int bw = liveAnimationRectangle.bottom - liveAnimationRectangle.top;
                    int fh = AirCaptureManager.getInstance().getCaptureResolution(AirCaptureManager.CaptureMode.LIVE_ANIMATION, liveMode).mHeight;

                    int[] sourceViewSize = AirCaptureManager.getInstance().getSourceViewSize();
                    int sw = sourceViewSize[0];
                    int sh = sourceViewSize[1];
                    int bitrate = AirCaptureManager.getInstance().getBitrate(AirCaptureManager.CaptureMode.LIVE_ANIMATION, liveMode);
                    // Scales the screen-space rectangle into stream pixels, with ratio equal to
                    // capture height over rectangle height. Example: top 100 and bottom 700 give
                    // bw 600; fh 1200 gives ratio 2.0. A 1080 by 1870 source view then gives dw
                    // 3740 from the source height and dh 2160 from the source width, and a left
                    // edge of 40 becomes l 80.
                    float ratio = (float) fh / bw;
                    int dw = (int) (sh * ratio);
                    int dh = (int) (sw * ratio);
                    int l = (int) (liveAnimationRectangle.left * ratio);
                    int t = (int) (liveAnimationRectangle.top * ratio);
                    int r = (int) (liveAnimationRectangle.right * ratio);
                    int b = (int) (liveAnimationRectangle.bottom * ratio);

                    sLogger.i("ldh" + dh + "," + dw + "," + l + "," + t + "," + r + "," + b);

                    mCaptureFragment.startLiveAnimition(l, t, r, b, dh, dw, bitrate, rtmpUrl);
                }

                // stopLive checks this flag to choose between a disconnect that waits for the
                // stream to confirm its end and an immediate reset.
                mLiveManager.setPushing(true);

                CreateLiveSuccess createLiveSuccess = new CreateLiveSuccess();

                switch (liveMode) {
                    case 0:
                        createLiveSuccess.platform = "facebook";

                        FbStartLiveSuccessParam fbStartLiveSuccessParam = new FbStartLiveSuccessParam();
                        // Share target codes 0, 1 and 2 map to timeline, group and page; any other
                        // code keeps this timeline default.
                        fbStartLiveSuccessParam.fb_shareTo = "timeline";
                        switch (LivePlatformManager.getInstance().getOnLiveStartEvent().getFbLiveInfo().getShareTo()) {
                            case 0:
                                fbStartLiveSuccessParam.fb_shareTo = "timeline";
                                break;
                            case 1:
                                fbStartLiveSuccessParam.fb_shareTo = "group";
                                break;
                            case 2:
                                fbStartLiveSuccessParam.fb_shareTo = "page";
                                break;
                        }
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_F_B_START_LIVE_SUCCESS, fbStartLiveSuccessParam.toMap());
                        break;

                    case 1:
                        createLiveSuccess.platform = "youtube";

                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_YOUTUBE_START_LIVE_SUCCESS);
                        break;

                    case 2:
                        createLiveSuccess.platform = "weibo";

                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_WEIBO_LIVE_START_LIVE_SUCCESS);
                        break;

                    case 3:
                        createLiveSuccess.platform = "RTMP";

                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_OTHER_START_LIVE_SUCCESS);
                        break;

                }
                // Sent for every platform after the platform-specific event; platform stays unset
                // for codes outside 0 to 3.
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CREATE_LIVE_SUCCESS, createLiveSuccess.toMap());
            }
        }

        @Override
        public void livingMsg(final String msg) {
            int state = -1;
            // Reset on every message, so isPaused is true only from a "play" message until the
            // next message of any kind.
            isPaused = false;
            if (msg.equals("play")) {
                state = 1;
            } else if (msg.equals("pause")) {
                state = 2;
            } else if (msg.equals("pauseError")) {
                state = 3;
            } else if (msg.equals("playError")) {
                state = 4;
            } else if (msg.equals("complete")) {
                state = 5;
            } else if (msg.equals("success")) {
                state = 0;
            } else if (msg.equals("wb_not_identify")) {
                state = 6;
            } else if (msg.equals("wb_create_fail")) {
                state = 7;
            }
            switch (state) {
                case 0:
                    sLogger.d("live living msg: success");

                    // State 2 marks the live as running. For platform 1 the shutter switches to
                    // the pause icon and the separate stop button appears, because tryGeneryLive
                    // makes the shutter pause that platform's stream instead of stopping it.
                    mLiveManager.setLiveState(2);
                    if (mLiveManager.getPlatform() == 1) {
                        mCaptureShutter.setBackground(getResources().getDrawable(R.drawable.live_select_btn_pause));
                        UIKit.setVisible(liveStopYt, true);
                    }

                    mLiveScene.liveConnectingDisplay();
                    break;

                case 1:
                    // "play" arrives once the stream is paused. The shutter then offers play, the
                    // elapsed timer is frozen in the camera for LIVE or in the fragment otherwise,
                    // and live settings become editable.
                    isPaused = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sLogger.d("live living msg: play");

                            mCaptureShutter.setBackground(getResources().getDrawable(R.drawable.live_select_btn_play));
                            mCaptureShutter.setEnabled(true);
                            if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                                AirCamera.getInstance().pauseTimeCount();
                            } else {
                                mCaptureFragment.pauseTimeCount();
                            }
                            mCaptureLiveSetting.setEnabled(true);
                        }
                    });
                    break;

                case 2:
                    // "pause" arrives once the stream resumes. The timer restarts in the matching
                    // owner, and live settings are locked again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sLogger.d("live living msg: pause");

                            mCaptureShutter.setBackground(getResources().getDrawable(R.drawable.live_select_btn_pause));
                            mCaptureShutter.setEnabled(true);
                            if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                                AirCamera.getInstance().resumeTimeCount();
                            } else if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
                                mCaptureFragment.resumeTimeCount();
                            }
                            mCaptureLiveSetting.setEnabled(false);
                        }
                    });
                    break;

                case 3:
                    // A failed pause or resume only informs the user and re-enables the shutter so
                    // the action can be tried again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sLogger.d("live living msg: pauseError");

                            toast(getString(R.string.pause_error));
                            mCaptureShutter.setEnabled(true);
                        }
                    });
                    break;

                case 4:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sLogger.d("live living msg: playError");

                            toast(getString(R.string.repush_error));
                            mCaptureShutter.setEnabled(true);
                        }
                    });
                    break;

                case 5:
                    // The broadcast is reported complete: the manager is reset and the local
                    // stream is stopped.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sLogger.d("live living msg: complete");

                            toast("Broadcast invalid");
                            mLiveManager.resetLive();
                            stopLive();
                        }
                    });
                    break;

                case 6:
                    // Weibo reports the account is not verified. The verification dialog is
                    // offered and the live is stopped, leaving the shutter usable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sLogger.d("live living msg: wb_not_identify");

                            showIdentifyDialog();
                            stopLive();
                            mCaptureShutter.setEnabled(true);
                        }
                    });
                    break;

                case 7:
                    // Weibo live creation failed; it is treated as a network error and the live is
                    // stopped.
                    sLogger.d("live living msg: wb_live_create_fail");

                    toast(getString(R.string.network_error));
                    stopLive();
                    mCaptureShutter.setEnabled(true);
                    break;
                default:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sLogger.d("live living msg:" + msg);

                            mCaptureTvLiveMsg.setText(msg);
                        }
                    });
                    break;
            }

        }

        @Override
        public void onError(final String msg) {
            // The stream is stopped first in every case. Messages containing 190 or 2500 clear the
            // stored Facebook session through clearFacebook and reopen the platform chooser; any
            // other message is shown as a toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLive();
                    if (msg.contains("190") || msg.contains("2500")) {
                        mLiveManager.clearFacebook();
                        startLiveChoiceActivity(mCaptureMode);
                    } else {
                        toast(msg);
                    }
                }
            });
        }
    };
    /**
     * Created in onCreate for LIVE and replaced each time a live mode is picked, so it always
     * carries the mode it was built with. getLivePlatform falls back to -1 while it is null.
     */
    private LiveManager mLiveManager;
    /**
     * True until the window first gains focus; onWindowFocusChanged uses it to run its measurement
     * work once.
     */
    private boolean mIsInit;
    @Bind(R.id.stop_yt_live)
    ImageButton liveStopYt;
    /**
     * Cached RECORD_AUDIO grant, refreshed in initData, onResume and onRequestPermissionsResult,
     * and read by tryRecord before it starts recording.
     */
    private boolean mHasRecordAudioPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cached settings start at defaults: zero bitrate, latency and exposure, with 960P for
        // both capture and stream. updateSetting overwrites them once the first mode is selected
        // in onWindowFocusChanged.
        super.onCreate(savedInstanceState);

        mIsInit = true;
        mBitrate = 0;
        mLatency = 0;
        mLastRecordSize = 0;
        mCaptureResolution = CaptureResolution.CAPTURE_960P;
        mExposure = 0;

        mCameraStreamResolution = CameraStreamResolution.CAMERA_STREAM_960P;

        // Pool of up to 10 streams on the system audio stream. The click sample is loaded once
        // here, and onCaptureFinish plays it by id 1.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        mSoundPool.load(this, R.raw.camera_click, 1);

        mAirSensorManager = AirSensorManager.getInstance();
        mAirSensorManager.initSensor();

        initViews();

        // Registered here and cleared in onDestroy, so camera status changes reach this activity
        // only while it exists.
        AirCamera.getInstance().setAirCameraCallback(this);

        mLiveManager = new LiveManager(this, AirCaptureManager.CaptureMode.LIVE);
    }

    @Override
    protected void initUI() {
        // 预览图
        mCaptureFragment = new CaptureFragment();
        mCaptureFragment.setBasicPreviewFragmentReadyListener(new BasicPreviewFragment.IBasicPreviewFragmentReadyListener() {
            @Override
            public void onFragmentReady() {
                switch (AirCamera.getInstance().getCameraStatus()) {
                    case ABSENT:
                        showCameraNotConnectedToast();
                        break;

                    case READY:
                        if (AirCamera.getInstance().isPreviewing()) {
                            mCaptureFragment.playSource();
                        }

                        break;
                }
            }
        });
        mCaptureFragment.setLiveAnimitionCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.capture_fragment_container, mCaptureFragment).commit();
    }

    @Override
    protected void initData() {
        // Location and microphone are requested together when any of the three is missing, so one
        // request covers geotagged captures and recorded audio. Only the microphone answer is
        // tracked afterwards.
        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || !mHasRecordAudioPermission) {

            final String[] permissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECORD_AUDIO,
            };
            ActivityCompat.requestPermissions(this,
                    permissions,
                    PERMISSIONS_REQUEST_CODE);
        }

        // Default mode before the radio button is checked in onWindowFocusChanged.
        mCaptureMode = AirCaptureManager.CaptureMode.CAPTURE;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the screen awake while the camera screen is in front; onPause turns this off.
        setScreenAlwaysWaked(true);

        mAirSensorManager.resumeSensor();
        AirLocationManager.getInstance().registerLocation();

        // Re-read because the user may have granted the microphone from system settings through
        // the toast actions; a grant clears the leftover permission toast.
        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (mHasRecordAudioPermission) {
            cancelToast();
        }

        // A ready camera gets its preview reopened, since onStop closes it in photo and record
        // modes.
        switch (AirCamera.getInstance().getCameraStatus()) {
            case ABSENT:
                showCameraNotConnectedToast();
                break;

            case READY:
                tryStartPreview();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removes the live notification posted by onStop when the screen comes back.
        dismissNotification();
    }

    @Override
    protected void onPause() {
        // Releases screen wake, sensors and location. Animated live is stopped here when the
        // activity leaves the foreground, while a 360 live is left running.
        setScreenAlwaysWaked(false);

        mAirSensorManager.pauseSensor();
        AirLocationManager.getInstance().unregisterLocation();

        // 演出直播要在这里关闭
        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            stopLive();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        // Cancels any self-timer so it cannot fire a capture in the background.
        mCaptureCountDownView.stopCount();

        // The preview stream is closed only in photo and record modes, so a 360 live keeps its
        // stream open while the app is in the background.
        if (mCaptureMode == CaptureMode.CAPTURE || mCaptureMode == CaptureMode.RECORD) {
            AirCamera.getInstance().closePreviewStream();
        }

        // A running live posts a notification; onStart cancels it on return.
        if (mLiveManager != null && mLiveManager.isLiving()) {
            showNotification();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closed in every mode, unlike onStop, and the callback is detached so no status change
        // reaches the destroyed activity.
        AirCamera.getInstance().closePreviewStream();

        AirCamera.getInstance().setAirCameraCallback(null);

        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // Searches by permission name so the grant is read at the matching index; location
                // results are ignored.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        mHasRecordAudioPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once, on first focus, when views have measured sizes. Checking the photo button
        // fires the mode listener, which applies settings and refreshes the UI.
        if (mIsInit && hasFocus) {
            mIsInit = false;

            mCaptureModeCapture.setChecked(true);

            int rootWidth = mCaptureRoot.getMeasuredWidth();
            int rootHeight = mCaptureRoot.getMeasuredHeight();

            // The fragment container is shrunk and pushed down by the header height minus the
            // control panel height. Example: header 150 px and panel 100 px give a shift of 50, so
            // a 1080 by 1920 root yields a container 1080 by 1870 placed 50 px down.
            int shiftDistance = mCaptureHeaderBar.getMeasuredHeight() - mCaptureControlPanel.getMeasuredHeight();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rootWidth, rootHeight - shiftDistance);
            lp.setMargins(0, shiftDistance, 0, 0);
            mCaptureFragmentContainer.setLayoutParams(lp);

            int[] location = new int[2];
            mCaptureWindowArea.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = location[0] + mCaptureWindowArea.getMeasuredWidth();
            int bottom = location[1] + mCaptureWindowArea.getMeasuredHeight();
            int[] sourceViewSize = new int[]{rootWidth, rootHeight - shiftDistance};
            // Stored so the live-animation start in the listener can scale rectangles from view
            // pixels to stream pixels.
            AirCaptureManager.getInstance().setSourceViewSize(sourceViewSize);
            int statusBarHeight = SystemUtils.getStatusBarHeight();
            // Moves the window area into the container's coordinate space by subtracting the shift
            // and the status bar height. With a shift of 50 and a status bar of 60, a window area
            // at screen top 400 gets top 290.
            Rect rect = new Rect(left, top - shiftDistance - statusBarHeight, right, bottom - shiftDistance - statusBarHeight);
            AirCaptureManager.getInstance().setLiveAnimationRectangle(false, rect);

            int[] locationFul = new int[2];
            mCaptureRoot.getLocationOnScreen(locationFul);
            int leftFul = locationFul[0];
            int topFul = locationFul[1];
            int rightFul = locationFul[0] + mCaptureRoot.getMeasuredWidth();
            int bottomFul = locationFul[1] + mCaptureRoot.getMeasuredHeight();
            Rect rectFul = new Rect(leftFul, topFul - shiftDistance - statusBarHeight, rightFul, bottomFul - shiftDistance - statusBarHeight);
            // The whole-root rectangle is stored under true, computed the same way as the window
            // rectangle.
            AirCaptureManager.getInstance().setLiveAnimationRectangle(true, rectFul);
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, back only stops the recording; the loading dialog opened here is
        // dismissed by onRecordFinish once the file arrives.
        if (AirCamera.getInstance().isRecording()) {
            showLoadingDialog();
            doStopRecord();
            return;
        }

        // An active live, whether camera or animated, asks for confirmation instead of leaving.
        if (AirCamera.getInstance().isLiving() || (mCaptureFragment != null && mCaptureFragment.isLivingAnimition())) {
            showExitLiveDialog();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed. Enter and both volume keys act as the shutter in photo
        // and record modes, and only on the first down event (repeat count 0), so holding a key
        // fires once. These keys return true in every mode, so they never change the volume on
        // this screen.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                event.startTracking();
                if (event.getRepeatCount() == 0) {
                    if (mCaptureMode == CaptureMode.CAPTURE || mCaptureMode == CaptureMode.RECORD) {
                        mCaptureShutter.callOnClick();
                    }
                }
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @OnClick(R.id.capture_shutter)
    public void onCaptureShutterClicked() {
        // Unchecking the three toggles closes their popups through the checked listeners before
        // the action runs.
        mCaptureFilter.setChecked(false);
        mCaptureSetting.setChecked(false);
        mCaptureLiveSetting.setChecked(false);

        AirCamera airCamera = AirCamera.getInstance();
        // Nothing happens unless the camera is ready. In record mode the same button starts and
        // stops.
        if (airCamera.isReady()) {
            switch (mCaptureMode) {
                case CAPTURE:
                    tryCapture();
                    break;
                case RECORD:
                    if (AirCamera.getInstance().isRecording()) {
                        doStopRecord();
                    } else {
                        tryRecord();
                    }
                    break;
                case LIVE:
                    tryLive();
                    break;
                case LIVE_ANIMATION:
                    tryLiveAnimation();
                    break;
            }
        }
    }

    @OnClick(R.id.capture_back)
    public void onCaptureBackClicked() {
        onBackPressed();
    }

    @OnClick(R.id.capture_help)
    public void onCaptureHelpClicked() {
        // Opens help with the isQuestionAndHelpActivity extra set to true.
        Intent i = new Intent(this, QuestionAndHelpActivity.class);
        i.putExtra("isQuestionAndHelpActivity", true);
        quickStartActivity(i);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_CONNECTION_PROBLEM_BTN);
    }

    // ---------------- Render Util ----------------

    private String getRecordStorageSpace() {
        // Text for record mode: estimated bytes written so far over the byte budget set in
        // doRecord.
        return SystemUtils.formatFileSize(getRecordSize()) + " / " + SystemUtils.formatFileSize(mStorageTotalSize);
    }

    private long getRecordSize() {
        // Estimated file size in bytes: (record bitrate + 1024) times whole seconds recorded,
        // divided by 8. Example: a bitrate of 9,998,976 plus 1024 is 10,000,000; times 60 s is
        // 600,000,000; divided by 8 gives 75,000,000. The millisecond count is divided by 1000
        // first, so 59,999 ms counts as 59 s. The -1 platform asks for the resolution without a
        // live platform.
        return (AirCaptureManager.getInstance().getCaptureResolution(CaptureMode.RECORD, -1).mRecordBitrate + 1024L) * (AirCamera.getInstance().getRecordTimeMillis() / 1000) / 8;
    }

    // ---------------- Preview ----------------

    private void tryStartPreview() {
        if (AirCamera.getInstance().isReady()) {
            // Camera info is cached here; onCaptureFinish and onRecordFinish copy its offset,
            // serial and firmware into each saved file's metadata.
            mAirCameraInfo = AirCamera.getInstance().getCameraInfo();
            AirCamera.getInstance().openPreviewStream(mCameraStreamResolution);
        }
    }

    // ---------------- Capture ----------------

    private void tryCapture() {
        // Needs a storage path and at least 200 MB free. Pressing again while the countdown is
        // visible cancels it and shoots at once. Otherwise a latency above 0 seconds starts the
        // countdown, whose end listener in initViews calls doCapture.
        if (!isCurrentStorageAvailable()) {
            toastWithOperation(R.string.operation_with_missing_external_storage, R.string.toast_operation_text_change_storage_location);
        } else if (SystemUtils.getCurrentStorageAvailableSize() < 200 * 1024 * 1024L) {
            toast(getString(R.string.phone_storage_few));
        } else if (mCaptureCountDownView.getVisibility() == View.VISIBLE) {
            mCaptureCountDownView.stopCount();
            doCapture();
        } else {
            if (mLatency > 0) {
                mCaptureCountDownView.startCount(mLatency);
            } else {
                doCapture();
            }
        }
    }

    private void doCapture() {
        // capture
        AirCamera.getInstance().takeCapture(AirFileManager.getInstance().getCapturePhotoPath());

        // analytics
        TakePhotoParam takePhotoParam = new TakePhotoParam();
        takePhotoParam.beauty_filter = mCaptureFragment.getBeautyFilterLevel();
        takePhotoParam.style_filter = mCaptureFragment.getStyleFilter().getFilterName();
        takePhotoParam.openThumbnail = mCapturePanoramaSwitch.isChecked();
        takePhotoParam.ev = mExposure;
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_TAKE_PHOTO_BTN, takePhotoParam.toMap());
    }

    private void onCaptureFinish(final String filePath) {
        // Error code 0 means success; any other code is shown in the failure toast, for example
        // "(5)".
        int errorCode = AirCamera.getInstance().getCaptureErrorCode();
        switch (errorCode) {
            case 0:
                mCaptureFlash.doFlash();
                // The shutter sound plays only when the SETTING_SHUTTER_VOICE flag is set. It uses
                // id 1, the click sample loaded in onCreate.
                if (AppValue.notEmpty("SETTING_SHUTTER_VOICE")) {
                    // 播放拍照声音
                    mSoundPool.play(1, 1, 1, 0, 0, 1);
                }

                String name = filePath;
                sLogger.d("onCaptureFinish " + name);
                LocalWork localWork = new LocalWork(name);
                Location location = AirLocationManager.getInstance().getCurrentLocation();
                long creationTime = System.currentTimeMillis();
                // Writes metadata next to the photo: reset clears any earlier data, then GPS, gyro
                // data read for the current face-detect state, whether face detection enabled auto
                // gyro, camera offset, serial and firmware from mAirCameraInfo, creation time and
                // filter settings, and save stores it.
                localWork.reset().setGps(location).setGyro(mAirSensorManager.getGyro(AirCamera.getInstance().getFaceDetectState())).setGyroAutoEnabled(AirCamera.getInstance().isFaceDetected()).setOffset(mAirCameraInfo.mOffset).setSerial(mAirCameraInfo.mSerial).setFirmwareVersionName(mAirCameraInfo.mFirmwareVersionName).setCreationTime(creationTime).setCameraType("air").setIP(AirApplication.getInstance().mIP).setStyleFilter(mCaptureFragment.getStyleFilter().getFilterName()).setBeautyFilterLevel(mCaptureFragment.getBeautyFilterLevel()).setRemovePurpleBoundary(mCaptureFragment.isRemovePurpleEnabled()).save();

                // EXIF gets the same location and time as the metadata, so both records agree.
                localWork.saveExif(location, creationTime);

                mCaptureThumb.loadThumb(name);
                // Photo counter kept in AppValue, starting from 0 when absent.
                AppValue.setAsInt("photo_count", 1 + AppValue.getAsInt("photo_count", 0));
                // Adds the file to the in-memory "panorama" list, so the first-file check in
                // updateUI sees it without a new search.
                AirFileManager.getInstance().addFile("panorama", name);
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CAPTURE_SUCCESS);
                break;

            default:
                toast(StrKit.getString(R.string.capture_fail) + "(" + errorCode + ")");
                break;
        }
    }

    // ---------------- Record ----------------

    private void tryRecord() {
        // Recording needs microphone permission; the toast action opens this app's details page in
        // system settings so the user can grant it there.
        if (!mHasRecordAudioPermission) {
            InstaToast.makeText(this, null, getString(R.string.no_mic_permission), 0).withOperation(getString(R.string.set_permission), new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }).show();

        } else if (!isCurrentStorageAvailable()) {
            toastWithOperation(R.string.operation_with_missing_external_storage, R.string.toast_operation_text_change_storage_location);
        } else if (SystemUtils.getCurrentStorageAvailableSize() < 300 * 1024 * 1024L) {
            toast(getString(R.string.phone_storage_few));
        } else {
            doRecord();
        }
    }

    private void doRecord() {
        mLastRecordSize = 0;
        // Budget is free space minus a 300 MB reserve; 2,000 MB free gives a 1,700 MB budget.
        // onAirCameraStatusChange stops the recording when the estimated size reaches it.
        // tryRecord already required 300 MB, so the budget is not negative when it starts.
        mStorageTotalSize = SystemUtils.getCurrentStorageAvailableSize() - 300 * 1024 * 1024L;
        AirCamera.getInstance().startRecord(mCaptureResolution, AirFileManager.getInstance().getCaptureVideoPath(), true);

        RecordVideoParam recordVideoParam = new RecordVideoParam();
        recordVideoParam.beauty_filter = mCaptureFragment.getBeautyFilterLevel();
        recordVideoParam.style_filter = mCaptureFragment.getStyleFilter().getFilterName();
        recordVideoParam.openAntiShake = mCaptureAntiShake.isChecked();
        recordVideoParam.openThumbnail = mCapturePanoramaSwitch.isChecked();
        // Exposure is kept in hundredths, so -70 is reported as -0.7.
        recordVideoParam.ev = mExposure / 100f;
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_RECORD_BTN, recordVideoParam.toMap());
    }

    private void doStopRecord() {
        // Only requests the stop; the finished path arrives through getRecordPath in
        // onAirCameraStatusChange.
        AirCamera.getInstance().stopRecord();
    }

    private void onRecordFinish(final String filePath) {
        // Error code 0 means the camera finished writing. Every branch dismisses the loading
        // dialog that onBackPressed may have opened.
        int errorCode = AirCamera.getInstance().getRecordErrorCode();
        switch (errorCode) {
            case 0:
                File file = new File(filePath);
                // Recordings under 1 MB or under 1 second are deleted with a toast. The size test
                // comes first, so the duration metadata is only read for files of 1 MB or more.
                if (file.length() < 1 * 1024 * 1024 || SystemUtils.getARMetadata(file.getAbsolutePath()).getDurtation() < 1) {
                    toast(getString(R.string.giveup_content));
                    file.delete();
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_RECORD_LESS_THAN05S);
                    dismissLoadingDialog();
                } else {
                    String name = filePath;
                    LocalWork localWork = new LocalWork(name);
                    Location location = AirLocationManager.getInstance().getCurrentLocation();
                    long creationTime = System.currentTimeMillis();
                    // Same metadata as a photo, except that no gyro data is written and auto gyro
                    // is marked off.
                    localWork.reset().setGps(location).setGyroAutoEnabled(false).setOffset(mAirCameraInfo.mOffset).setSerial(mAirCameraInfo.mSerial).setFirmwareVersionName(mAirCameraInfo.mFirmwareVersionName).setCreationTime(creationTime).setCameraType("air").setIP(AirApplication.getInstance().mIP).setStyleFilter(mCaptureFragment.getStyleFilter().getFilterName()).setBeautyFilterLevel(mCaptureFragment.getBeautyFilterLevel()).setRemovePurpleBoundary(mCaptureFragment.isRemovePurpleEnabled()).save();

                    localWork.setAntiShakeEnabled(mCaptureFragment.isAntiShakeEnabled());
                    mCaptureThumb.loadThumb(name);
                    AirFileManager.getInstance().addFile("panorama", name);

                    dismissLoadingDialog();
                    AppValue.setAsInt("video_count", 1 + AppValue.getAsInt("video_count", 0));

                    RecordVideoSuccessParam param = new RecordVideoSuccessParam();
                    // The duration read back from the saved work goes into the success analytics,
                    // cast to whole units.
                    param.duration = (int) localWork.getDuration();
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_RECORD_SUCCESS, param.toMap());
                }
                break;

            default:
                toast(StrKit.getString(R.string.record_fail) + "(" + errorCode + ")");
                dismissLoadingDialog();
                break;
        }
    }

    // ---------------- Live ----------------

    private void tryLive() {
        // The 360 live and animated live shutters share tryGeneryLive; the difference lies in the
        // LiveManager and scene built for the mode.
        logger.d("tryLive");

        tryGeneryLive();
    }

    private void tryLiveAnimation() {
        logger.d("tryLiveAnimation");

        tryGeneryLive();
    }

    // ---------------- Setting ----------------
    private int mExposure;
    /**
     * Bitrate in megabits per second for the current mode and platform.
     */
    private int mBitrate;
    /**
     * Self-timer length in seconds; 0 makes tryCapture shoot at once.
     */
    private int mLatency;
    private CameraStreamResolution mCameraStreamResolution;
    /**
     * Id of this activity's file search; onAirSearchFileResultEvent ignores results carrying any
     * other id.
     */
    private int mFileSearchEventId;
    private AirCameraInfo mAirCameraInfo;
    /**
     * Estimated record size at the previous status tick, used to detect thresholds crossed between
     * ticks; doRecord resets it to 0.
     */
    private long mLastRecordSize;
    /**
     * Recording byte budget set in doRecord.
     */
    private long mStorageTotalSize;
    private SoundPool mSoundPool;
    /**
     * Last panorama view visibility applied to the fragment; comparing against it avoids repeat
     * work and ends the switch-listener loop.
     */
    private boolean mPanoramaViewVisible;
    private CaptureResolution mCaptureResolution;
    private ExposurePopupWindow mExposurePopupWindow;
    private BitratePopupWindow mBitratePopupWindow;
    /**
     * Checking the filter toggle unchecks the settings toggle, whose listener then closes its
     * popups. It opens a style popup at the top of the control panel and a beauty popup above the
     * control header. A choice in either is saved for the current mode and applied to the
     * fragment. Unchecking dismisses both popups.
     */
    private CompoundButton.OnCheckedChangeListener mCaptureFilterOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mCaptureSetting.setChecked(false);

                mStyleFilterPopupWindow = new StyleFilterPopupWindow(AirCaptureManager.getInstance().getSupportedStyleFilterList(mCaptureMode), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, StyleFilter styleFilter) {
                        AirCaptureManager.getInstance().setStyleFilter(mCaptureMode, styleFilter);
                        updateStyleFilter();
                        updateUI();
                    }
                }, 1);
                mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
                mStyleFilterPopupWindow.setValue(mCaptureFragment.getStyleFilter());
                int[] location = new int[2];
                mCaptureControlPanel.getLocationInWindow(location);
                // The style popup is placed at the content root, at the control panel's vertical
                // position in the window.
                mStyleFilterPopupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, 0, location[1]);

                mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(AirCaptureManager.getInstance().getSupportedBeautyFilterLevelList(mCaptureMode), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, int level) {
                        AirCaptureManager.getInstance().setBeautyFilterLevel(mCaptureMode, level);
                        updateBeautyFilter();
                        updateUI();
                    }
                }, 1);
                mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
                mBeautyFilterPopupWindow.setValue(mCaptureFragment.getBeautyFilterLevel());
                // The beauty popup sits higher by the control header's height, so it appears above
                // the style popup.
                mBeautyFilterPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] - mCaptureControlHeader.getMeasuredHeight());
            } else {
                mStyleFilterPopupWindow.dismiss();
                mBeautyFilterPopupWindow.dismiss();
            }
        }
    };
    /**
     * Shared by the capture settings and live settings toggles. Checking builds one row per
     * setting supported for the mode, platform and paused state, each showing its current value.
     * Clicking a row first closes any open sub-popup, so at most one stays open. The
     * purple-boundary row toggles in place; the other rows open their own popup only when the row
     * is selected.
     */
    private CompoundButton.OnCheckedChangeListener mCaptureSettingOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                final int[] location = new int[2];
                mCaptureControlPanel.getLocationInWindow(location);

                mCaptureFilter.setChecked(false);

                List<CaptureSetting> captureSettingList = AirCaptureManager.getInstance().getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), isPaused);
                final ArrayList<CaptureSettingPopupWindow.CaptureSettingItem> captureSettingItemList = new ArrayList<>();

                for (int i = 0; i < captureSettingList.size(); i++) {
                    final CaptureSetting captureSetting = captureSettingList.get(i);
                    String text = null;
                    boolean isSpecialItem = false;
                    boolean isSpecialItemSelected = false;
                    switch (captureSetting) {
                        case EXPOSURE:
                            // 0 shows as "auto"; otherwise hundredths become EV, so -70 shows as
                            // "-0.7".
                            if (mExposure == 0) {
                                text = StrKit.getString(R.string.auto);
                            } else {
                                text = (mExposure / 100f) + "";
                            }
                            break;

                        case BITRATE:
                            text = mBitrate + "M";
                            break;

                        case LATENCY:
                            text = mLatency + "s";
                            break;

                        case RESOLUTION:
                            text = mCaptureResolution.getCustomizedName(mCaptureMode, LivePlatformManager.getInstance().getOnLiveStartEvent().getPlatform());
                            break;

                        case PURPLE:
                            text = StrKit.getString(R.string.purple_boundary);
                            isSpecialItem = true;
                            isSpecialItemSelected = mCaptureFragment.isRemovePurpleEnabled();
                            break;
                    }
                    // The special flag marks rows that act as toggles, and the selected flag draws
                    // their on or off state.
                    captureSettingItemList.add(new CaptureSettingPopupWindow.CaptureSettingItem(captureSetting, text, isSpecialItem, isSpecialItemSelected));
                }

                mCaptureSettingPopupWindow = new CaptureSettingPopupWindow(captureSettingItemList, new CaptureSettingPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, final CaptureSettingPopupWindow.CaptureSettingItem captureSettingItem, boolean isSelected) {
                        dismissAllCaptureSettingPopupWindows();

                        if (captureSettingItem.mIsSpecialItem) {
                            switch (captureSettingItem.mCaptureSetting) {
                                case PURPLE:
                                    boolean enablePurple = AirCaptureManager.getInstance().isRemovePurpleEnabled();
                                    // Flips the stored value and applies it to the fragment; the
                                    // row itself keeps its label.
                                    AirCaptureManager.getInstance().setRemovePurpleEnabled(!enablePurple);
                                    updateRemovePurple();
                                    updateUI();
                                    break;
                            }
                        } else if (isSelected) {
                            switch (captureSettingItem.mCaptureSetting) {
                                case EXPOSURE:
                                    List<Float> exposureList = AirCaptureManager.getInstance().getSupportedExposureList();
                                    mExposurePopupWindow = new ExposurePopupWindow(exposureList, new ExposurePopupWindow.IOnExposureChangeListener() {
                                        @Override
                                        public void onExposureChange(float exposure) {
                                            // The popup gives EV as a float, stored in hundredths
                                            // with truncation toward zero: 0.5 becomes 50 and -1.0
                                            // becomes -100. The row text is updated at once, so
                                            // the list matches the choice.
                                            AirCaptureManager.getInstance().setExposure((int) (exposure * 100));
                                            if (exposure == 0) {
                                                captureSettingItem.mText = StrKit.getString(R.string.auto);
                                            } else {
                                                captureSettingItem.mText = "" + exposure;
                                            }
                                            mCaptureSettingPopupWindow.notifyDataSetChanged();
                                            updateExposure();
                                            updateUI();
                                        }
                                    });
                                    mExposurePopupWindow.doNotDisappearWhenTouchOutside();
                                    mExposurePopupWindow.setValue(mExposure / 100f);
                                    mExposurePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] - mCaptureControlHeader.getMeasuredHeight());
                                    break;

                                case BITRATE:
                                    final ArrayList<BitratePopupWindow.BitrateItem> bitrateItemList = new ArrayList<>();
                                    List<Integer> bitrateList = AirCaptureManager.getInstance().getSupportedBitrateList(mCaptureMode);
                                    for (int i = 0; i < bitrateList.size(); i++) {
                                        int bitrate = bitrateList.get(i);
                                        // Marks the list entry that equals the current
                                        // resolution's recommended bitrate.
                                        bitrateItemList.add(new BitratePopupWindow.BitrateItem(bitrate, bitrate == mCaptureResolution.mRecommendBitrate));
                                    }
                                    mBitratePopupWindow = new BitratePopupWindow(bitrateItemList, new BitratePopupWindow.RecyclerAdapter.IOnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position, BitratePopupWindow.BitrateItem bitrateItem) {
                                            AirCaptureManager.getInstance().setBitrate(mCaptureMode, bitrateItem.mBitrateValue);
                                            captureSettingItem.mText = bitrateItem.mBitrateValue + "M";
                                            mCaptureSettingPopupWindow.notifyDataSetChanged();
                                            updateBitrate();
                                            updateUI();
                                        }
                                    });
                                    mBitratePopupWindow.doNotDisappearWhenTouchOutside();
                                    mBitratePopupWindow.setValue(mBitrate);
                                    mBitratePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] - mCaptureControlHeader.getMeasuredHeight());
                                    break;

                                case LATENCY:
                                    List<Integer> latencyList = AirCaptureManager.getInstance().getSupportedLatencyList();
                                    mLatencyPopupWindow = new LatencyPopupWindow(latencyList, new LatencyPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position, int latency) {
                                            AirCaptureManager.getInstance().setLatency(latency);
                                            captureSettingItem.mText = latency + "s";
                                            mCaptureSettingPopupWindow.notifyDataSetChanged();
                                            updateLatency();
                                            updateUI();
                                        }
                                    });
                                    mLatencyPopupWindow.doNotDisappearWhenTouchOutside();
                                    mLatencyPopupWindow.setValue(mLatency);
                                    mLatencyPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] - mCaptureControlHeader.getMeasuredHeight());
                                    break;

                                case RESOLUTION:
                                    List<CaptureResolution> resolutionList = AirCaptureManager.getInstance().getSupportedCaptureResolutionList(mCaptureMode, getLivePlatform());
                                    mResolutionPopupWindow = new ResolutionPopupWindow(resolutionList, new ResolutionPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                                        @Override
                                        public boolean onItemClick(int position, CaptureResolution captureResolution) {
                                            boolean isPopupWindowShouldBeShowed = true;
                                            if (captureResolution == CaptureResolution.CAPTURE_3K) {
                                                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_3K_RESOLUTION);

                                                // 3K needs newer firmware. When it is supported the
                                                // choice is applied only locally and not stored in
                                                // AirCaptureManager, so the camera-absent handler
                                                // later falls back to the stored resolution.
                                                if (isCameraFirmwareSupport3K()) {
                                                    captureSettingItem.mText = captureResolution.getCustomizedName(mCaptureMode, LivePlatformManager.getInstance().getOnLiveStartEvent().getPlatform());
                                                    mCaptureSettingPopupWindow.notifyDataSetChanged();
                                                    setCaptureResolution(captureResolution);
                                                    updateUI();
                                                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_3K_RESOLUTION_SUCCESS);
                                                } else {
                                                    // 3 is passed to the firmware dialog here, while the
                                                    // anti-shake path passes 4.
                                                    showFirmwareUpdateDialog(3);

                                                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_3K_RESOLUTION_TO_FW_UPGRADE);
                                                    isPopupWindowShouldBeShowed = false;
                                                }
                                            } else {
                                                // Non-3K choices are stored for the mode before
                                                // being applied, so they persist across mode
                                                // switches.
                                                AirCaptureManager.getInstance().setCaptureResolution(mCaptureMode, captureResolution);
                                                captureSettingItem.mText = captureResolution.getCustomizedName(mCaptureMode, LivePlatformManager.getInstance().getOnLiveStartEvent().getPlatform());
                                                mCaptureSettingPopupWindow.notifyDataSetChanged();
                                                setCaptureResolution(captureResolution);
                                                updateUI();
                                            }
                                            return isPopupWindowShouldBeShowed;
                                        }
                                    }, mCaptureMode, LivePlatformManager.getInstance().getOnLiveStartEvent().getPlatform());
                                    mResolutionPopupWindow.doNotDisappearWhenTouchOutside();
                                    mResolutionPopupWindow.setValue(mCaptureResolution);
                                    mResolutionPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] - mCaptureControlHeader.getMeasuredHeight());
                                    break;

                            }
                        }
                    }
                });
                mCaptureSettingPopupWindow.doNotDisappearWhenTouchOutside();
                // The list popup is placed at the content root, at the control panel's top.
                mCaptureSettingPopupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, 0, location[1]);

            } else {
                // Unchecking closes every sub-popup and then the list itself.
                dismissAllCaptureSettingPopupWindows();
                mCaptureSettingPopupWindow.dismiss();
            }
        }
    };

    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private LatencyPopupWindow mLatencyPopupWindow;
    private ResolutionPopupWindow mResolutionPopupWindow;
    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;

    private void initViews() {
        // Both settings toggles share one listener, so the live settings button offers the same
        // list, filtered by mode and platform.
        mCaptureFilter.setOnCheckedChangeListener(mCaptureFilterOnCheckChangeListener);
        mCaptureSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);
        mCaptureLiveSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);
        mCapturePanoramaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Visibility is saved per mode and then applied; the open or close event reports
                // the mode name.
                AirCaptureManager.getInstance().setPanoramaViewVisible(mCaptureMode, isChecked);
                updatePanoramaViewVisibility();

                OpenCameraPreviewParam openCameraPreviewParam = new OpenCameraPreviewParam();
                openCameraPreviewParam.captureMode = mCaptureMode.name();
                if (mCapturePanoramaSwitch.isChecked()) {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_OPEN_CAMERA_PREVIEW, openCameraPreviewParam.toMap());
                } else {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLOSE_CAMERA_PREVIEW, openCameraPreviewParam.toMap());
                }
            }
        });
        mCaptureCountDownView.setOnCaptureCountDownListener(new CaptureCountDownView.IOnCaptureCountDownListener() {
            @Override
            public void onCaptureCountDownOver() {
                // The countdown only captures if the camera is still previewing, so a disconnect
                // during the countdown produces no photo.
                if (AirCamera.getInstance().isPreviewing()) {
                    doCapture();
                }
            }
        });

        // capture mode
        mCaptureModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.capture_mode_capture:
                        mCaptureMode = AirCaptureManager.CaptureMode.CAPTURE;
                        cancelToast();
                        if (AirCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT) {
                            showCameraNotConnectedToast();
                        }
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_SWITCH_TO_PHOTO_MODE);
                        break;
                    case R.id.capture_mode_live:

                        String text = getString(R.string.live_tip);
                        toast2(text);
                        InstaToast.makeText(CaptureActivity.this, getString(R.string.live_tip), 3).show2();

                        mCaptureMode = AirCaptureManager.CaptureMode.LIVE;
                        mLiveManager = new LiveManager(CaptureActivity.this, mCaptureMode);
                        mLiveScene = PanoLiveScene.getInstance(CaptureActivity.this);
                        mLiveScene.display();
                        mLiveScene.setPlatformEntry();
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_SWITCH_TO_LIVE_MODE);
                        break;

                    case R.id.capture_mode_live_animation:
                        InstaToast.makeText(CaptureActivity.this, getString(R.string.live_animation_tip), 3).show2();
                        mCaptureMode = AirCaptureManager.CaptureMode.LIVE_ANIMATION;
                        mLiveManager = new LiveManager(CaptureActivity.this, mCaptureMode);
                        mLiveScene = AnimationLiveScene.getInstance(CaptureActivity.this);
                        mLiveScene.display();
                        mLiveScene.setPlatformEntry();
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_SWITCH_TO_LIVE_ANIMATION_MODE);
                        break;

                    case R.id.capture_mode_record:
                        mCaptureMode = AirCaptureManager.CaptureMode.RECORD;
                        cancelToast();
                        if (AirCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT) {
                            showCameraNotConnectedToast();
                        }
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_SWITCH_TO_RECORD_MODE);
                        break;
                }

                updateSetting();
                updateUI();
            }
        });

        //anti shake value
        mCaptureAntiShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning it on with old firmware unchecks the box, which re-enters this listener
                // with false and stores anti-shake as off, and then shows the firmware update
                // dialog. The click is counted every time, and the success event only when the box
                // ends up checked.
                if (isChecked && !isCameraFirmwareSupportAntiShake()) {
                    mCaptureAntiShake.setChecked(false);
                    showFirmwareUpdateDialog(4);
                } else {
                    AirCaptureManager.getInstance().setAntiShakeEnabled(isChecked);
                    updateAntiShake();
                    updateUI();

                    //show toast
                    if (mCaptureAntiShake.isEnabled() && mCaptureAntiShake.isChecked()) {
                        toast(getString(R.string.anti_shake_on));
                    }
                }

                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_ANTISHAKE_BTN);
                if (mCaptureAntiShake.isChecked()) {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_ANTISHAKE_BTN_SUCCESS);
                }
            }
        });

        // set camera background image
        mCaptureLastFrame.setImageBitmap(getLastFrame());

        // 初始化缩略图及缩略图列表
        if (AirFileManager.getInstance().getFileList("panorama") == null) {
            String[] folders = new String[]{SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryOriginal/"};
            mFileSearchEventId = AirApplication.getInstance().getEventId();
            Serializable[] fileFilters = new Serializable[]{new AirFileManager.PanoramaFileFilter()};
            AirFileManager.getInstance().startSearchFiles(mFileSearchEventId, folders, false, fileFilters);
        } else {
            mCaptureThumb.initThumb();
        }

    }

    private boolean isCurrentStorageAvailable() {
        // Storage counts as available only when the current path is neither null nor empty.
        String path = SystemUtils.getCurrentStoragePath();
        if (path == null || path.equals("")) {
            return false;
        }
        return true;
    }

    private boolean isCameraFirmwareSupportAntiShake() {
        // Anti-shake and 3K both require firmware later than the same version string.
        return SystemUtils.isFirmwareLaterThan("m1.02_0001_PCBv1.00");
    }

    private boolean isCameraFirmwareSupport3K() {
        return SystemUtils.isFirmwareLaterThan("m1.02_0001_PCBv1.00");
    }

    private Bitmap getLastFrame() {
        // Background shown while the camera is absent: the frame saved at the last disconnect, or
        // a bundled default asset when none exists. It returns null if the asset cannot be read.
        File file = new File(Environment.getExternalStorageDirectory() + "/Insta360Air/cache/capture/lastFrame.jpg");

        Bitmap lastFrame = null;

        if (file.exists()) {
            lastFrame = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            try {
                lastFrame = BitmapFactory.decodeStream(getAssets().open("camera_bg_defult.jpg"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lastFrame;
    }

    private void saveLastFrame(Bitmap bitmap) {
        // Overwrites the cached frame as a quality-100 JPEG, creating the cache folder first;
        // failures are only printed.
        File file = new File(Environment.getExternalStorageDirectory() + "/Insta360Air/cache/capture/lastFrame.jpg");
        File directory = file.getParentFile();
        if (!directory.exists()) {
            directory.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCameraNotConnectedToast() {

        InstaToast.makeText(this, null, getString(R.string.connet_left_text), 0)
                .withOperation(getString(R.string.connet_right_text), new Runnable() {
                    @Override
                    public void run() {
                        String url = WebPageManager.getInstance().getWebPage("camera_unconnected");
                        Intent intent = new Intent(CaptureActivity.this, WebViewHeaderBarButtonActivity.class);
                        String title = getResources().getString(R.string.connet_right_text);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url);
                        intent.putExtra("headerBarButtonOperate", WebViewHeaderBarButtonActivity.HeaderBarButtonOperate.FIRMWARE);
                        startActivity(intent);
                    }
                })
                .show5();
    }


    // --------------------------------------------------------------- //
    // --------------------- Update UI START------------------------ //
    // --------------------------------------------------------------- //

    @Override
    public void onAirCameraStatusChange() {
        // Main camera callback. The order is: preview start handling, finished photo, recording
        // checks, finished recording, finished live, then updateUI. Each finish handler runs only
        // when its path getter returns a non-null path.
        AirCamera airCamera = AirCamera.getInstance();

        if (airCamera.onPreviewStatusChanged()) {
            // update preview stream
            if (airCamera.isPreviewing()) {
                // first-time capture instruction
                if (AppValue.isEmpty("CAPTURE_INSTRUCTION_SHOWED")) {
                    AppValue.setNotEmpty("CAPTURE_INSTRUCTION_SHOWED");
                    Intent it = new Intent(this, CaptureInstructionActivity.class);
                    this.startActivity(it);
                }

                // The guide's flag is set only when the user confirms, so an unconfirmed guide
                // comes back on later screens; the field keeps it from repeating within this
                // activity.
                if (AppValue.isEmpty("capture_new_feature_shown_live_animation") && mLiveAnimitionGuideDialog == null) {
                    mLiveAnimitionGuideDialog = new LiveAnimitionGuideDialog();
                    mLiveAnimitionGuideDialog.setLiveAnimitionGuideDialogListener(new LiveAnimitionGuideDialog.LiveAnimitionGuideDialogListener() {
                        @Override
                        public void onLiveAnimitionGuideDialogConfirm() {
                            AppValue.setNotEmpty("capture_new_feature_shown_live_animation");
                        }
                    });
                    mLiveAnimitionGuideDialog.show(getSupportFragmentManager());
                }

                // Firmware without anti-shake support forces the setting off on every preview
                // start.
                if (!isCameraFirmwareSupportAntiShake()) {
                    // firmware without anti-shake support: turn it off
                    AirCaptureManager.getInstance().setAntiShakeEnabled(false);
                    updateAntiShake();
                    updateUI();
                }

                if (mCaptureFragment != null) {
                    mCaptureFragment.playSource();
                }
            }
        }

        // capture file path
        String capturePath = airCamera.getCapturePath();
        if (capturePath != null) {
            onCaptureFinish(capturePath);
        }

        if (airCamera.isRecording()) {
            long recordTime = airCamera.getRecordTimeMillis() / 1000;

            long captureSetting;

            // Record length limit in seconds: 900 when auto-stop is enabled, 1740 when the app
            // language is Deutsch, otherwise Integer.MAX_VALUE, which is effectively no limit.
            if (AppValue.notEmpty("SETTING_AUTO_STOP")) {
                captureSetting = 900;
            } else {
                if (AirLanguageManager.getInstance().isCurrentLanguage("Deutsch")) {
                    captureSetting = 29 * 60; // 29分钟
                } else {
                    captureSetting = Integer.MAX_VALUE;
                }
            }
            // Example: a 900 s limit with 895 s recorded leaves 5, so a 5-second countdown toast
            // shows. At 901 s the value is -1, recording stops, and the limit toast appears; that
            // toast only exists for the 900 and 1740 limits.
            long countdownTime = captureSetting - recordTime;
            if (countdownTime < 10) {
                if (countdownTime < 0) {
                    doStopRecord();
                    if (captureSetting == 900) {
                        // The limit toast's action opens MainActivity with toSetting so the limit
                        // can be changed.
                        InstaToast.makeText(this, null, getString(R.string.auto_stop, captureSetting / 60 + ""), 0).withOperation(getString(R.string.cancel_limit), new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(CaptureActivity.this, MainActivity.class);
                                intent.putExtra("toSetting", true);
                                startActivity(intent);
                                cancelToast();
                            }
                        }).show();
                    } else if (captureSetting == 1740) {
                        InstaToast.makeText(this, null, getString(R.string.auto_stop, captureSetting / 60 + ""), 0).show();
                    }
                } else {
                    cancelToast();
                    String tip = String.format(getString(R.string.countdown), countdownTime);
                    toast(tip, (int) countdownTime);
                }
            }

            long recordSize = getRecordSize();
            if (mLastRecordSize < -214748364L && recordSize >= -214748364L) {
                cancelToast();
                toast(getString(R.string.capture_record_stop_toast), 0);
            }

            if (mLastRecordSize < -10737418L && recordSize >= -10737418L) {
                cancelToast();
            }

            // Remembered for the next tick's threshold checks.
            mLastRecordSize = recordSize;

            // 存储空间不够则自动停止录像
            if (mLastRecordSize >= mStorageTotalSize) {
                toast(getString(R.string.not_enough_storage_stop_record_tip));
                doStopRecord();
            }
        }

        // stop record at that time
        String recordPath = airCamera.getRecordPath();
        if (recordPath != null) {
            onRecordFinish(recordPath);
        }

        // stop live at that time
        String livePath = airCamera.getLivePath();
        if (livePath != null) {
            onLiveFinish();
        }


        updateUI();
    }

    @Override
    @Subscribe
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        // Only events with id -100 are handled. ABSENT keeps a screenshot as the background,
        // reverts an unsaved 3K choice, cancels the timer and stops any live. READY opens the
        // preview. PLUGIN, CHECKING and ERROR only clear toasts.
        super.onAirCameraStatusChange(event);

        if (event.getEventId() == -100) {
            switch (AirCamera.getInstance().getCameraStatus()) {
                case ABSENT:
                    // screen shot and set background
                    if (mCaptureFragment != null) {
                        Resources resources = getResources();
                        DisplayMetrics dm = resources.getDisplayMetrics();
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        {
                            // Requests a full-display ARGB_8888 screenshot of the fragment's
                            // render; the result comes back through the callback.
                            CaptureConfig captureConfig = new CaptureConfig(0,
                                    0,
                                    width,
                                    height,
                                    Bitmap.Config.ARGB_8888,
                                    10,
                                    true,
                                    10,
                                    new CaptureScreenCallback() {
                                        @Override
                                        public void onCapture(final Bitmap bitmap) {
                                            // The view update and file write are posted to the UI
                                            // thread, since the screenshot callback may arrive on
                                            // another thread.
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (bitmap != null) {
                                                        mCaptureLastFrame.setImageBitmap(bitmap);
                                                        saveLastFrame(bitmap);
                                                    }
                                                }
                                            });
                                        }
                                    });
                            mCaptureFragment.captureScreen(captureConfig);
                        }
                    }

                    // 3K is never stored, so a disconnect restores the resolution stored for the
                    // mode.
                    if (mCaptureResolution == CaptureResolution.CAPTURE_3K) {
                        setCaptureResolution(AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, -1));
                    }

                    mCaptureCountDownView.stopCount();
                    showCameraNotConnectedToast();
                    if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                        stopLive();
                    }
                    if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
                        stopLive();
                    }
                    break;

                case READY:
                    tryStartPreview();
                    cancelToast();
                    break;

                case PLUGIN:
                case CHECKING:
                case ERROR:
                    cancelToast();
                    break;
            }
            updateUI();
        }
    }

    @Subscribe
    public void onAirSearchFileResultEvent(AirFileSearchResultEvent event) {
        // Ignores results from other searches and failed searches. Sorted real files come first,
        // followed by the sample files. The thumbnail is refreshed only when real files were
        // found, posted to the UI thread because the subscriber uses EventBus's default posting
        // thread.
        if (mFileSearchEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                ArrayList<String> allResult = new ArrayList<String>();
                ArrayList<String> resultFiles = event.getResultFiles();
                AirFileManager.sort(resultFiles);
                allResult.addAll(resultFiles);
                allResult.addAll(AirFileManager.getInstance().getSampleFiles());
                AirFileManager.getInstance().setFileList("panorama", allResult);

                if (resultFiles.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCaptureThumb.initThumb();
                            updateUI();
                        }
                    });
                }
            }
        }
    }

    private void updateUI() {
        // anti shake
        mCaptureAntiShake.setChecked(mCaptureFragment.isAntiShakeEnabled());

        // Label such as "4Mbps / " followed by the resolution name for the mode and platform.
        mCaptureTvResolutionBitrate.setText(mBitrate + "Mbps / " + mCaptureResolution.getCustomizedName(mCaptureMode, LivePlatformManager.getInstance().getOnLiveStartEvent().getPlatform()));

        // enable/disable control panel
        switch (AirCamera.getInstance().getCameraStatus()) {

            case ABSENT:
                mCaptureShutter.setEnabled(false);
                mCaptureAntiShake.setEnabled(false);
                mCaptureFilter.setEnabled(false);
                mCaptureLiveSetting.setEnabled(false);

                mCaptureLastFrame.setVisibility(View.VISIBLE);
                mCaptureFilter.setChecked(false);
                mCaptureSetting.setChecked(false);
                mCaptureSetting.setEnabled(false);
                mCaptureLiveSetting.setChecked(false);
                mCaptureLiveSetting.setEnabled(false);
                mCaptureLivePlatForm.setEnabled(false);
                mCaptureTvLiveMsg.setVisibility(View.INVISIBLE);
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.INVISIBLE);
                mCaptureTimeCounter.setVisibility(View.GONE);
                break;

            case READY:
                mCaptureShutter.setEnabled(true);
                mCaptureAntiShake.setEnabled(true);
                mCaptureFilter.setEnabled(true);
                mCaptureSetting.setEnabled(true);
                mCaptureLastFrame.setVisibility(View.GONE);
                mFLLiveDynamicContainer.setVisibility(View.VISIBLE);
                // While living, the live settings and platform buttons are locked. While stopping,
                // the shutter and anti-shake are locked too until the stop finishes.
                if (mLiveManager != null && mLiveManager.isLiving()) {
                    mCaptureLiveSetting.setEnabled(false);
                    mCaptureLivePlatForm.setEnabled(false);
                } else if (mLiveManager != null && mLiveManager.isStopping()) {
                    mCaptureLiveSetting.setEnabled(false);
                    mCaptureLivePlatForm.setEnabled(false);
                    mCaptureShutter.setEnabled(false);
                    mCaptureAntiShake.setEnabled(false);
                } else {
                    mCaptureLiveSetting.setEnabled(true);
                    mCaptureLivePlatForm.setEnabled(true);
                    mCaptureShutter.setEnabled(true);
                    mCaptureAntiShake.setEnabled(true);
                }
                break;

            case PLUGIN:
            case CHECKING:
            case ERROR:
                mCaptureShutter.setEnabled(false);
                mCaptureAntiShake.setEnabled(false);
                mCaptureFilter.setEnabled(false);
                mCaptureSetting.setEnabled(false);

                mCaptureLastFrame.setVisibility(View.VISIBLE);
                mCaptureLiveSetting.setEnabled(false);
                mCaptureLivePlatForm.setEnabled(false);
                mCaptureTvLiveMsg.setVisibility(View.INVISIBLE);
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.INVISIBLE);
                mCaptureTimeCounter.setVisibility(View.GONE);
                break;

        }

        // change visible
        switch (mCaptureMode) {
            case CAPTURE:
                mCaptureFragment.setEffectStrategy(new FishEyeStrategy());

                mCaptureShutter.setBackgroundResource(R.drawable.camerabtn_selector);
                mCaptureThumb.setVisibility(View.VISIBLE);
                mCaptureFilter.setVisibility(View.VISIBLE);
                mCaptureSetting.setVisibility(View.VISIBLE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCapturePanoramaSwitch.setVisibility(View.VISIBLE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);
                mCaptureTvBitrate.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);
                mCaptureHelp.setVisibility(View.VISIBLE);
                break;

            case RECORD:
                mCaptureFragment.setEffectStrategy(new FishEyeStrategy());

                // While recording, back and help are disabled, the mode, filter and settings
                // controls are hidden, and the timer and storage estimate show.
                boolean recording = AirCamera.getInstance().isRecording();
                mCaptureBack.setEnabled(!recording);
                mCaptureHelp.setEnabled(!recording);

                mCaptureShutter.setBackgroundResource(R.drawable.video_select_btn);
                mCaptureShutter.setSelected(recording);
                mCaptureThumb.setVisibility(recording ? View.GONE : View.VISIBLE);
                mCaptureAntiShake.setVisibility(recording ? View.GONE : View.VISIBLE);
                mCaptureFilter.setVisibility(recording ? View.GONE : View.VISIBLE);
                mCaptureSetting.setVisibility(recording ? View.GONE : View.VISIBLE);
                mCaptureModeRadioGroup.setVisibility(recording ? View.GONE : View.VISIBLE);

                mCaptureTimeCounter.setVisibility(recording ? View.VISIBLE : View.GONE);
                mCaptureTimeText.setText(SystemUtils.getTimeStringByTimeMilli(AirCamera.getInstance().getRecordTimeMillis()));
                mCaptureRecordStorage.setVisibility(recording ? View.VISIBLE : View.GONE);
                mCaptureRecordStorage.setText(getRecordStorageSpace());

                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCapturePanoramaSwitch.setVisibility(View.VISIBLE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);
                mCaptureTvBitrate.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);
                mCaptureHelp.setVisibility(View.VISIBLE);
                break;

            case LIVE:
                mCapturePanoramaSwitch.setVisibility(View.GONE);
                mCaptureFragment.setEffectStrategy(new FishEyeStrategy());
                if (AirCamera.getInstance().isLiving()) {
                    mCaptureTimeText.setText(SystemUtils.getTimeStringByTimeMilli(AirCamera.getInstance().getLiveTimeMillis()));
                }
                // A paused stream re-enables live settings after the status block above may have
                // locked them.
                if (isPaused) {
                    mCaptureLiveSetting.setEnabled(true);
                }
                break;

            case LIVE_ANIMATION:
                mCapturePanoramaSwitch.setVisibility(View.GONE);
                // Animated live renders with the little-star strategy; the other modes use
                // fisheye.
                mCaptureFragment.setEffectStrategy(new LittleStarStrategy());
                if (mCaptureFragment.isLivingAnimition()) {
                    mCaptureTimeText.setText(SystemUtils.getTimeStringByTimeMilli(mCaptureFragment.getLiveTimeMillis()));
                }
                if (isPaused) {
                    mCaptureLiveSetting.setEnabled(true);
                }
                break;
        }

        // check whether have files
        String path = AirFileManager.getInstance().getFirstFile("panorama");
        // The thumbnail hides when there is no file or the newest file is a sample.
        if (path == null || new LocalWork(path).isSample()) {
            mCaptureThumb.setVisibility(View.GONE);
        }

    }

    private void updateSetting() {
        // Reloads every setting from AirCaptureManager for the current mode and live platform. A
        // resolution change may reopen the preview stream. The countdown is cancelled, so changing
        // mode or platform drops a pending self-timer.
        updatePanoramaViewVisibility();
        updateStyleFilter();
        updateBeautyFilter();
        updateBitrate();
        updateLatency();
        setCaptureResolution(AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, getLivePlatform()));
        updateRemovePurple();
        updateExposure();
        updateAntiShake();
        updateLogo();
        mCaptureCountDownView.stopCount();
    }

    private void updatePanoramaViewVisibility() {
        // Calling setChecked re-enters the switch listener, which calls this method again; the
        // comparison with the cached value ends that loop. Because the cache starts false, a
        // stored false is not pushed on the first call.
        boolean panoramaViewVisible = AirCaptureManager.getInstance().isPanoramaViewVisible(mCaptureMode);
        sLogger.d("panorama view visible is set to " + panoramaViewVisible);
        if (mPanoramaViewVisible != panoramaViewVisible) {
            mPanoramaViewVisible = panoramaViewVisible;
            mCapturePanoramaSwitch.setChecked(mPanoramaViewVisible);
            mCaptureFragment.setPanoramaViewVisible(mPanoramaViewVisible);
        }
    }

    private void updateStyleFilter() {
        StyleFilter styleFilter = AirCaptureManager.getInstance().getStyleFilter(mCaptureMode);
        sLogger.d("styleFilter is set to " + styleFilter.getSaveName());
        mCaptureFragment.setStyleFilter(styleFilter, false);
    }

    private void updateBeautyFilter() {
        int beautyFilterLevel = AirCaptureManager.getInstance().getBeautyFilterLevel(mCaptureMode);
        sLogger.d("beautyFilter level is set to " + beautyFilterLevel);
        mCaptureFragment.setBeautyFilterLevel(beautyFilterLevel, false);
    }

    private void updateBitrate() {
        // Only cached here; the value is used when a live starts and in the labels.
        int bitrate = AirCaptureManager.getInstance().getBitrate(mCaptureMode, getLivePlatform());
        sLogger.d("bitrate is set to " + bitrate + "M");
        if (mBitrate != bitrate) {
            mBitrate = bitrate;
        }
    }

    private void updateLatency() {
        int latency = AirCaptureManager.getInstance().getLatency();
        sLogger.d("latency is set to " + latency + "s");
        if (mLatency != latency) {
            mLatency = latency;
        }
    }

    /**
     * On a change, the first CameraStreamResolution in declaration order with a height at least
     * the capture height is chosen. The preview is closed, the render mode updated, and the
     * preview reopened at that size. If no stream value is tall enough, the field still changes
     * but the stream is left as it was. An unchanged value only refreshes the render mode.
     */
    private void setCaptureResolution(CaptureResolution captureResolution) {
        sLogger.d("captureResolution is set to " + captureResolution);
        if (mCaptureResolution != captureResolution) {
            mCaptureResolution = captureResolution;
            int height = mCaptureResolution.mHeight;
            for (int i = 0; i < CameraStreamResolution.values().length; i++) {
                CameraStreamResolution resolution = CameraStreamResolution.values()[i];
                if (height <= resolution.mHeight) {
                    mCameraStreamResolution = resolution;
                    AirCamera.getInstance().closePreviewStream();
                    updateRenderMode();
                    AirCamera.getInstance().openPreviewStream(mCameraStreamResolution);
                    return;
                }
            }
        } else {
            updateRenderMode();
        }
    }

    private void updateRemovePurple() {
        boolean removePurpleEnabled = AirCaptureManager.getInstance().isRemovePurpleEnabled();
        sLogger.d("enable remove purple is set to " + removePurpleEnabled);
        mCaptureFragment.setRemovePurpleEnabled(removePurpleEnabled, false);
    }

    private void updateExposure() {
        int exposure = AirCaptureManager.getInstance().getExposure();
        sLogger.d("exposure is set to " + exposure);
        if (mExposure != exposure) {
            // The new exposure is sent to the camera only when it differs from the cached value.
            mExposure = exposure;
            AirCamera.getInstance().setExposure(mExposure);
        }
    }

    private void updateAntiShake() {
        boolean antiShakeEnabled = AirCaptureManager.getInstance().isAntiShakeEnabled();
        sLogger.d("enable antishake is set to " + antiShakeEnabled);
        mCaptureFragment.setAntishakeEnabled(antiShakeEnabled, false);
    }

    private void updateLogo() {
        // Whether the fragment applies the logo depends on the current mode.
        boolean logo = AirCaptureManager.getInstance().needLogo(mCaptureMode);
        sLogger.d("logo is " + (logo ? "added" : "removed"));
        mCaptureFragment.setApplyLogo(logo);
    }

    private void updateRenderMode() {
        // Preview-only rendering is on for photo, animated live, and recording below 3K; it is off
        // for 360 live and 3K recording.
        if (mCaptureMode == CaptureMode.CAPTURE || mCaptureMode == CaptureMode.LIVE_ANIMATION || (mCaptureMode == CaptureMode.RECORD && mCaptureResolution != CaptureResolution.CAPTURE_3K)) {
            AirCamera.getInstance().setOnlyPreviewRenderMode(true);
        } else {
            AirCamera.getInstance().setOnlyPreviewRenderMode(false);
        }
    }

    private void dismissAllCaptureSettingPopupWindows() {
        // Each popup is null until first opened, so the null checks skip popups that were never
        // shown.
        if (mBitratePopupWindow != null)
            mBitratePopupWindow.dismiss();
        if (mExposurePopupWindow != null)
            mExposurePopupWindow.dismiss();
        if (mLatencyPopupWindow != null)
            mLatencyPopupWindow.dismiss();
        if (mResolutionPopupWindow != null)
            mResolutionPopupWindow.dismiss();
    }

    // --------------------------------------------------------------- //
    // --------------------- Update UI END -------------------------- //
    // --------------------------------------------------------------- //


    // --------------------------------------------------------------- //
    // --------------------- Live LOGIC START-------------------------//
    // --------------------------------------------------------------- //

    private int getLivePlatform() {
        // -1 when no live manager exists; AirCaptureManager lookups also receive this value.
        return mLiveManager != null ? mLiveManager.getPlatform() : -1;
    }

    public void startLive() {
        // Starts the live through the manager with liveListener and the current resolution. It
        // registers the network receiver and resets its counter so that broadcast counting starts
        // fresh. Facebook first shows the scene's dynamic view. Analytics report the bitrate, a
        // fixed framerate of 30, anti-shake, resolution and platform.
        logger.d("tryLive start live");
        if (mLiveManager.getPlatform() == 0) {
            mLiveScene.showLiveDynamicView();
        }
        mLiveManager.startLive(liveListener, mCaptureResolution);
        registerReceiver(wifiStateReceiver, new IntentFilter(CONNECTIVITY_CHANGE_ACTION));
        netWorkChangeCount = 0;

        int liveMode = mLiveManager.getPlatform();

        ClickLiveBtnParam clickLiveBtnParam = new ClickLiveBtnParam();
        clickLiveBtnParam.bitrate = mBitrate;
        clickLiveBtnParam.framerate = 30;
        clickLiveBtnParam.openAntiShake = mCaptureAntiShake.isChecked();
        clickLiveBtnParam.resolution = mCaptureResolution.toString();
        switch (liveMode) {
            case 0:
                clickLiveBtnParam.platform = "facebook";
                break;

            case 1:
                clickLiveBtnParam.platform = "youtube";
                break;

            case 2:
                clickLiveBtnParam.platform = "weibo";
                break;

            case 3:
                clickLiveBtnParam.platform = "RTMP";
                break;
        }
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_LIVE_BTN, clickLiveBtnParam.toMap());
        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
            // The 360-specific click is counted only in LIVE mode, in addition to the general
            // click.
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_360_LIVE_BTN, clickLiveBtnParam.toMap());
        }

        switch (liveMode) {
            case 0:
                FbStartLiveSuccessParam fbStartLiveSuccessParam = new FbStartLiveSuccessParam();
                fbStartLiveSuccessParam.fb_shareTo = "timeline";
                switch (LivePlatformManager.getInstance().getOnLiveStartEvent().getFbLiveInfo().getShareTo()) {
                    case 0:
                        fbStartLiveSuccessParam.fb_shareTo = "timeline";
                        break;
                    case 1:
                        fbStartLiveSuccessParam.fb_shareTo = "group";
                        break;
                    case 2:
                        fbStartLiveSuccessParam.fb_shareTo = "page";
                        break;
                }
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PGAE_CLICK_LIVE_BTN_WITH_F_B, fbStartLiveSuccessParam.toMap());
                break;

            case 1:
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PGAE_CLICK_LIVE_BTN_WITH_YOUTUBE);
                break;

            case 2:
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PGAE_CLICK_LIVE_BTN_WITH_WEIBO);
                break;

            case 3:
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PGAE_CLICK_LIVE_BTN_WITH_OTHER);
                break;
        }

    }

    private void showExitLiveDialog() {
        // YouTube uses the longer stop text.
        if (mLiveManager.isYoutubeLiving()) {
            DailogUtils.showLiveSureDailog(this, getString(R.string.live_exit_title), getString(R.string.live_stop_content_long));
        } else {
            DailogUtils.showLiveSureDailog(this, getString(R.string.live_exit_title), getString(R.string.live_stop_content));
        }
    }

    private void checkLiveNetWork() {
        // Runs in order: microphone permission, then any network, then Wi-Fi. On Wi-Fi the connect
        // display opens at once; on mobile data a confirmation dialog comes first; with no network
        // only a toast shows.
        boolean permission = detectionPermission();

        if (permission) {
            boolean network = Utils.isNetWorkAvailable(this);
            if (network) {
                boolean wifi = Utils.isWifiNetWorkAvailable();
                if (!wifi) {
                    showMobileNetwork();
                } else {
                    dismissAllCaptureSettingPopupWindows();

                    mLiveScene.liveConnectDisplay();
                }
            } else {
                toast(getString(R.string.network_error));
            }
        }
    }

    private boolean detectionPermission() {
        // Returns false after showing the permission toast, so the caller stops there.
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            setNoMicPermission();
            return false;
        } else {
            return true;
        }
    }

    private void showMobileNetwork() {
        // Confirming goes on to the same connect display as the Wi-Fi path; cancelling does
        // nothing.
        CommonConfirmDialog commonConfirmDialog = new CommonConfirmDialog();
        commonConfirmDialog.configureDialog(getString(R.string.live_start_title), getString(R.string.live_mobile_content));
        commonConfirmDialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {

                dismissAllCaptureSettingPopupWindows();

                mLiveScene.liveConnectDisplay();

            }

            @Override
            public void onCommonConfirmDialogCancel() {
            }
        });
        commonConfirmDialog.show(getSupportFragmentManager());

    }

    private void setNoMicPermission() {
        logger.d("live no mic permission");
        // The toast action opens this app's details settings page and clears the toast.
        InstaToast.makeText(this, null, getString(R.string.no_mic_permission), 0).withOperation(getString(R.string.set_permission), new Runnable() {
            @Override
            public void run() {
                getAppDetailSettingIntent();
                cancelToast();
            }
        }).show5();
    }

    private void showIdentifyDialog() {
        // Confirming opens the Weibo app through its URL scheme at the given address; cancelling
        // does nothing.
        CommonConfirmDialog commonConfirmDialog = new CommonConfirmDialog();
        commonConfirmDialog.configureDialog(getString(R.string.weibo_identify_title), getString(R.string.weibo_identify_desc), getString(R.string.open_weibo_identify), getString(R.string.cancel), R.mipmap.all_ic_problem);
        commonConfirmDialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("sinaweibo://browser?url=https%3a%2f%2fm.weibo.cn%2fc%2fzmxy%3fentry%3dzmverify_live%26backscheme%3dsinaweibo%253A%252F%252Fnewlive%253Ffrom%253Dzmcert");
                intent.setData(content_url);
                startActivity(intent);
            }

            @Override
            public void onCommonConfirmDialogCancel() {
            }
        });
        commonConfirmDialog.show(getSupportFragmentManager());
    }

    private void stopLive() {
        // For a running live it sends stop analytics, ends the platform in the scene and stops the
        // manager. A pushing stream then enters state 3 and waits; resetLive completes the stop
        // when onLiveFinish or onComplete arrives. A live that was not pushing is reset at once. A
        // live already stopping is finished here. When neither case applies, only the receiver
        // unregister runs.
        if (mLiveManager != null && mLiveManager.isLiving()) {
            int platform = mLiveManager.getPlatform();
            StopLivePlatformParam stopLivePlatformParam = new StopLivePlatformParam();
            if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                // Duration in whole seconds, from the camera's clock in LIVE mode and from the
                // fragment's clock in animated mode.
                stopLivePlatformParam.time = (int) (AirCamera.getInstance().getLiveTimeMillis() / 1000);
            } else if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
                stopLivePlatformParam.time = (int) (mCaptureFragment.getLiveTimeMillis() / 1000);
            }

            StopLiveParam stopLiveParam = new StopLiveParam();
            switch (platform) {
                case 0:
                    stopLiveParam.platform = "facebook";

                    ARVAnalytics.count(this, AnalyticsEvent.CAMERA_PAGE_FB_STOP_LIVE, stopLivePlatformParam.toMap());
                    break;

                case 1:
                    stopLiveParam.platform = "youtube";

                    ARVAnalytics.count(this, AnalyticsEvent.CAMERA_PAGE_YOUTUBE_STOP_LIVE, stopLivePlatformParam.toMap());
                    break;

                case 2:
                    stopLiveParam.platform = "weibo";

                    ARVAnalytics.count(this, AnalyticsEvent.CAMERA_PAGE_WEIBO_STOP_LIVE, stopLivePlatformParam.toMap());
                    break;

                case 3:
                    stopLiveParam.platform = "RTMP";

                    ARVAnalytics.count(this, AnalyticsEvent.CAMERA_PAGE_OTHER_STOP_LIVE, stopLivePlatformParam.toMap());
                    break;
            }
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_STOP_LIVE, stopLiveParam.toMap());

            mLiveScene.liveEndForPlatform(mLiveManager.getPlatform());
            mLiveManager.stop();
            if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                if (mLiveManager.isPushing()) {
                    logger.d("live stop pushing");

                    mLiveManager.setLiveState(3);
                    mLiveScene.liveDisconnectingDisplay();
                    // The camera stream is stopped only in LIVE mode; animated mode stops the
                    // fragment's stream above instead.
                    AirCamera.getInstance().stopLive();
                } else {

                    mLiveManager.stopSuccess();
                    mLiveScene.liveResetDisplay();
                }
            } else if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
                if (mLiveManager.isPushing()) {
                    logger.d("live animation stop pushing");

                    mCaptureFragment.stopLiveAnimition();
                    mLiveManager.setLiveState(3);
                    mLiveScene.liveDisconnectingDisplay();
                } else {
                    mLiveManager.stopSuccess();
                    mLiveScene.liveResetDisplay();
                }
            }
        } else if (mLiveManager != null && mLiveManager.isStopping()) {
            mLiveManager.stopSuccess();
            mLiveScene.liveResetDisplay();
        }
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which is caught here.
            unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Number of connectivity broadcasts received since startLive.
     */
    private int netWorkChangeCount = 0;
    /**
     * The delivery counted as 0 is ignored; the next one schedules a check 2000 ms later on a new
     * Handler. With no network the live stops; with mobile data a notice shows and the live stops.
     * Later broadcasts only raise the count.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (netWorkChangeCount == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Utils.isNetWorkAvailable(CaptureActivity.this)) {
                            stopLive();
                        } else if (Utils.isMobileNetWorkAvailable(CaptureActivity.this)) {
                            showNetworkChange();
                            stopLive();
                        }
                    }
                }, 2000);
            }
            netWorkChangeCount++;
        }
    };

    private void showNetworkChange() {
        // Cancel calls tryLive again; confirm does nothing.
        CommonConfirmDialog commonConfirmDialog = new CommonConfirmDialog();
        commonConfirmDialog.configureDialog(getString(R.string.live_wifi_title), getString(R.string.live_change_net));
        commonConfirmDialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
            }

            @Override
            public void onCommonConfirmDialogCancel() {
                tryLive();
            }
        });
        commonConfirmDialog.show(getSupportFragmentManager());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveSureEvent(final LiveSureDialogFragment.LiveSureEvent liveSureEvent) {
        // Weibo lives must run 10 seconds before they can be exited: 7,500 ms of live time shows
        // the limit toast and keeps streaming. Otherwise an exit or network loss shows the
        // Facebook parameters dialog or the Weibo summary, then resets and stops the live.
        if (liveSureEvent.isExitLive() && AirCamera.getInstance().isReady()) {
            if (mLiveManager.getPlatform() == 2) {
                if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE && 10 * 1000L > AirCamera.getInstance().getLiveTimeMillis()) {
                    toast(getString(R.string.wb_live_time_limit_desc));
                    return;
                } else if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION && mCaptureFragment != null && 10 * 1000L > mCaptureFragment.getLiveTimeMillis()) {
                    toast(getString(R.string.wb_live_time_limit_desc));
                    return;
                }
            }
        }
        if (liveSureEvent.isExitLive() || liveSureEvent.isNetDisconnect()) {
            if (mLiveManager.getPlatform() == 0) {
                mLiveScene.showLiveParamsDialog();
            } else if (mLiveManager.getPlatform() == 2) {
                mLiveManager.wbShowLive();
            }
            mLiveManager.resetLive();
            stopLive();
        }

    }

    public void getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // SDK 9 and later open the app details settings action; older versions open
        // InstalledAppDetails with the package name extra.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    @Override
    public void onInfo(int what, int extra, Object obj) {

    }

    @Override
    public void onError(int resultCode) {
        // Animated live failure. Clearing the pushing flag makes stopLive reset immediately
        // instead of waiting for a disconnect.
        sLogger.d("live anmation onError: " + resultCode);
        toast(getString(R.string.live_fail));
        mLiveManager.setPushing(false);
        stopLive();
    }

    @Override
    public void onComplete() {
        // Animated live finished; this completes a stop in progress and refreshes the UI.
        sLogger.d("live anmation onComplete");
        resetLive();
        updateUI();
    }

    private void onLiveFinish() {
        // Camera live finished. Code 0 completes a pending stop; any other code shows a failure
        // and stops, with pushing cleared first so stopLive resets at once.
        int liveCode = AirCamera.getInstance().getLiveErrorCode();
        switch (liveCode) {
            case 0:
                sLogger.d("update ui", "complete");
                resetLive();
                break;
            default:
                sLogger.d("update ui", "not complete");
                toast(getString(R.string.live_fail));
                mLiveManager.setPushing(false);
                stopLive();
                break;
        }
    }

    @Override
    public void refreshTime() {
        // Fragment timer ticks redraw the animated live time through updateUI.
        updateUI();
    }

    private void resetLive() {
        // Acts only while stopping, turning a state-3 stop into a finished one.
        if (mLiveManager != null && mLiveManager.isStopping()) {
            mLiveManager.stopSuccess();
            mLiveScene.liveResetDisplay();
        }
    }

    @OnClick(R.id.capture_live_platform)
    public void onCaptureLivePlatformClick(View v) {
        // Closes open popups before opening the platform chooser for the current mode.
        mCaptureFilter.setChecked(false);
        mCaptureSetting.setChecked(false);
        mCaptureLiveSetting.setChecked(false);

        startLiveChoiceActivity(mCaptureMode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirWbShowLiveEvent(AirWbShowLiveEvent event) {
        // The shown duration is the event's end time minus the parsed creation time. For example,
        // created 10:00:00 and ended 10:05:30 gives 330,000 ms. A parse failure leaves time null,
        // and the dialog then shows "00:01".
        WbLiveInfo wbLiveInfo = event.getWbLiveInfo();
        int totalViews = wbLiveInfo.mTotalViews;
        int totalStars = wbLiveInfo.mTotalStars;
        String createTime = wbLiveInfo.mCreateTime;

        String time = null;
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            c.setTime(format.parse(createTime));
            long timeMillis = c.getTimeInMillis();
            long times = event.getEndTime() - timeMillis;
            time = SystemUtils.getTimeStringByTimeMilli(times);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showWbShowLiveDialog(time, totalViews, totalStars);
    }

    private void showWbShowLiveDialog(String time, int totalViews, int totalStars) {
        AirInfoDialog mWbShowLiveConfirmDialog = (new AirInfoDialog()).addText(getString(R.string.wb_live_time, time == null ? "00:01" : time)).addText(getString(R.string.wb_live_totalViews, totalViews)).addText(getString(R.string.wg_live_totalStars, totalStars)).setCancelBtnVisible(false).setIcon(R.mipmap.all_ic_problem).setAirInfoButtonClickListener(new AirInfoDialog.AirInfoDialogButtonClickListener() {
            @Override
            public void onConfirmClicked() {
            }

            @Override
            public void onCancelClicked() {
            }
        });
        mWbShowLiveConfirmDialog.show(getSupportFragmentManager(), TAG_WB_SHOW_LIVE_DIALOG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLivePlatformSelectEvent(PlatformSelectEvent platformSelectEvent) {
        // The settings are applied again because bitrate and resolution depend on the chosen
        // platform, and the scene's platform entry is refreshed.
        updateSetting();
        updateUI();
        mLiveScene.setPlatformEntry();
    }

    private void startLiveChoiceActivity(AirCaptureManager.CaptureMode captureMode) {
        Intent intent = new Intent(this, LiveChoiceActivity.class);
        // The mode travels as a Serializable extra under "capture_mode".
        intent.putExtra("capture_mode", captureMode);
        startActivity(intent);
    }

    private void tryGeneryLive() {
        // For a running live, YouTube's shutter pauses or resumes through the manager, and other
        // platforms ask to exit. When not live, checkLive result 0 runs the network checks before
        // connecting, 1 opens the platform chooser, and any other result does nothing.
        logger.d("tryGeneryLive");
        if (mLiveManager != null && mLiveManager.isLiving()) {
            logger.d("tryGeneryLive living");
            if (mLiveManager.isYoutubeLiving()) {
                mLiveManager.pause();
            } else {
                showExitLiveDialog();
            }
        } else {
            logger.d("tryGeneryLive not live");
            if (mLiveManager != null && mLiveManager.checkLive() == 0) {
                logger.d("tryGeneryLive check network");
                checkLiveNetWork();
            } else if (mLiveManager != null && mLiveManager.checkLive() == 1) {
                logger.d("tryGeneryLive start activity");
                startLiveChoiceActivity(mCaptureMode);
            }
        }
    }
    // --------------------------------------------------------------- //
    // --------------------- Live LOGIC END-------------------------//
    // --------------------------------------------------------------- //

    // notification
    private void showNotification() {
        // The notification auto-cancels and uses id 1226, the same id dismissNotification cancels.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon));
        builder.setAutoCancel(true);
        builder.setContentTitle(getString(R.string.living_pormpt));
        Notification notification = builder.build();
        manager.notify(1226, notification);
    }

    private void dismissNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1226);
    }

    @OnClick(R.id.capture_live_info)
    public void share() {
        // Shows the YouTube link from the manager; copying shows a confirmation toast inside the
        // dialog.
        final LiveInfoDialog dialog = new LiveInfoDialog();
        dialog.setUrl(mLiveManager.getYtUrl());
        dialog.setListener(new LiveInfoDialog.onCopyListener() {
            @Override
            public void onCopy() {
                dialog.toast(getString(R.string.copy_link));
            }
        });
        dialog.show(getSupportFragmentManager());
    }

    @OnClick(R.id.stop_yt_live)
    public void stopYtLive() {
        showExitLiveDialog();
    }
}
