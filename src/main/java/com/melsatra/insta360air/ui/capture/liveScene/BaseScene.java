/*
 * Base for live capture scenes: it binds the activity's capture-screen views into fields and
 * switches their visibility and enabled state through each stage of a broadcast. Each stage has
 * its own method: setting up the screen, connecting, connected, disconnecting and reset. display()
 * applies the common live layout and then calls the overridable setPlatformEntry, which is empty
 * here, so subclasses add their platform-specific views on top. liveConnectDisplay also hands
 * control back to the activity by calling startLive. The live stats fragment must be shown through
 * showLiveDynamicView before showLiveParamsDialog reads its numbers.
 */
package com.melsatra.insta360air.ui.capture.liveScene;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.capture.CaptureActivity;
import com.melsatra.insta360air.ui.capture.components.CaptureCountDownView;
import com.melsatra.insta360air.ui.capture.components.CaptureFlash;
import com.melsatra.insta360air.ui.capture.components.CaptureThumb;
import com.melsatra.insta360air.ui.capture.components.LiveDynamicFragment;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.widget.dialog.LiveEndDialog;

public abstract class BaseScene {

    //直播进行中隐藏和显示view
    @Bind(R.id.capture_mode_capture)
    RadioButton mCaptureModeCapture;
    @Bind(R.id.capture_time_counter_red_dot)
    ImageView mCaptureRedPoint;
    @Bind(R.id.capture_time_counter_text)
    TextView mCaptureTimeText;
    @Bind(R.id.capture_thumb)
    CaptureThumb mCaptureThumb;
    @Bind(R.id.capture_filter)
    CheckBox mCaptureFilter;
    @Bind(R.id.capture_setting)
    CheckBox mCaptureSetting;
    @Bind(R.id.capture_anti_shake)
    CheckBox mCaptureAntiShake;
    @Bind(R.id.capture_mode_panel)
    RadioGroup mCaptureModeRadioGroup;
    @Bind(R.id.capture_control_panel)
    LinearLayout mCaptureControlPanel;
    @Bind(R.id.capture_back)
    ImageView mCaptureBack;
    @Bind(R.id.capture_help)
    ImageView mCaptureHelp;
    /**
     * Hidden by display(); a subclass may show it again in setPlatformEntry.
     */
    @Bind(R.id.capture_live_info)
    ImageView mCaptureLiveInfo;
    @Bind(R.id.stop_yt_live)
    ImageButton liveStopYt;
    @Bind(R.id.capture_tv_bitrate)
    TextView mCaptureTvBitrate;
    @Bind(R.id.capture_yt_channel_title)
    TextView mCaptureYtChannelTitle;
    @Bind(R.id.capture_record_storage)
    TextView mCaptureRecordStorage;
    @Bind(R.id.capture_live_setting)
    CheckBox mCaptureLiveSetting;
    @Bind(R.id.capture_live_platform)
    ImageButton mCaptureLivePlatForm;
    @Bind(R.id.capture_count_down_view)
    CaptureCountDownView mCaptureCountDownView;
    @Bind(R.id.capture_shutter)
    Button mCaptureShutter;
    @Bind(R.id.capture_tv_live_msg)
    TextView mCaptureTvLiveMsg;
    //中央主窗口区域
    @Bind(R.id.capture_window_area)
    FrameLayout mCaptureWindowArea;
    //直播分辨率/码率
    @Bind(R.id.capture_tv_resolution_bitrate)
    TextView mCaptureTvResolutionBitrate;
    @Bind(R.id.capture_panorama_switch)
    CheckBox mCapturePanoramaSwitch;
    @Bind(R.id.capture_time_counter)
    LinearLayout mCaptureTimeCounter;
    @Bind(R.id.capture_flash)
    CaptureFlash mCaptureFlash;
    @Bind(R.id.capture_circularProgress)
    CircularProgress mCaptureCircularProgress;
    /**
     * The activity this scene was constructed with; each scene keeps its own.
     */
    protected CaptureActivity mCaptureActivity;

    /**
     * Null until showLiveDynamicView runs, and replaced by a new fragment on each call.
     * destroyLiveDynamicView detaches it but keeps the reference, so the last counts stay
     * readable.
     */
    private LiveDynamicFragment mLiveDynamicFragment;

    public BaseScene(CaptureActivity captureActivity) {
        mCaptureActivity = captureActivity;
        // Binding happens before any other method runs, and every method here relies on these
        // fields being non-null. The activity's layout must already be inflated when a scene is
        // constructed.
        ButterKnife.bind(this, captureActivity);
    }

    /**
     * Every call resets the same views; a later setPlatformEntry can override them because it runs
     * last.
     */
    public void display() {
        //进入直播画面，隐藏部分不相关功能
        mCaptureShutter.setBackgroundResource(R.drawable.live_select_btn);
        mCaptureThumb.setVisibility(View.INVISIBLE);
        mCaptureFilter.setVisibility(View.GONE);
        mCaptureSetting.setVisibility(View.GONE);
        mCaptureLivePlatForm.setVisibility(View.VISIBLE);
        mCaptureLiveSetting.setVisibility(View.VISIBLE);
        mCaptureLiveInfo.setVisibility(View.GONE);
        mCapturePanoramaSwitch.setVisibility(View.GONE);
        mCaptureYtChannelTitle.setVisibility(View.VISIBLE);
        mCaptureHelp.setVisibility(View.INVISIBLE);
        //设置直播默认入口
        setPlatformEntry();
    }

    //设置直播默认入口
    public void setPlatformEntry() {
    }

    //直播建立中的ui显示
    public void liveConnectDisplay() {
        // A Handler built with no Looper argument posts to the calling thread's looper, so this
        // must be called on a thread that has one. The runnable then touches views on that same
        // thread.
        final Handler handler = new Handler();
        // The UI change and startLive both wait 600 ms, and nothing here keeps a way to cancel
        // them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCaptureShutter.setSelected(true);
                UIKit.setVisible(mCaptureModeRadioGroup, false);
                UIKit.setVisible(mCaptureTvLiveMsg, true);
                mCaptureTvLiveMsg.setText(mCaptureActivity.getString(R.string.start_create_live_room));
                UIKit.setVisible(mCaptureTimeCounter, false);
                UIKit.setEnable(mCaptureLivePlatForm, false);
                UIKit.setEnable(mCaptureLiveSetting, false);
                UIKit.setVisible(mCaptureAntiShake, false);
                // Called last, after the mode group and live buttons are hidden or disabled, so
                // they are not reachable while the live session is being created.
                mCaptureActivity.startLive();
            }
        }, 600);
    }

    //直播连接成功后的ui显示
    public void liveConnectingDisplay() {
        UIKit.setEnable(mCaptureLivePlatForm, false);
        UIKit.setEnable(mCaptureLiveSetting, false);
        UIKit.setVisible(mCaptureTvLiveMsg, false);
        UIKit.setVisible(mCaptureTimeCounter, true);
        // Shows a zero elapsed time; nothing in this class updates it afterwards.
        mCaptureTimeText.setText("00:00");
        UIKit.setVisible(mCaptureBack, true);
        mCaptureHelp.setVisibility(View.INVISIBLE);
    }

    //直播断开中的ui显示
    public void liveDisconnectingDisplay() {
        UIKit.setVisible(mCaptureModeRadioGroup, false);
        UIKit.setVisible(mCaptureTimeCounter, false);
        UIKit.setEnable(mCaptureLivePlatForm, false);
        UIKit.setEnable(mCaptureLiveSetting, false);
        // The shutter stays disabled until liveResetDisplay, the only method here that enables it
        // again.
        UIKit.setEnable(mCaptureShutter, false);
        UIKit.setVisible(mCaptureTvLiveMsg, true);
        UIKit.setVisible(mCaptureAntiShake, true);
        UIKit.setVisible(mCaptureBack, true);
        mCaptureTvLiveMsg.setText(mCaptureActivity.getString(R.string.stop_create_live_room));
        mCaptureShutter.setSelected(false);
    }

    //直播结束后的ui显示
    public void liveResetDisplay() {
        // The stats fragment is removed before the normal capture controls come back.
        destroyLiveDynamicView();
        UIKit.setVisible(mCaptureModeRadioGroup, true);
        UIKit.setVisible(mCaptureTvLiveMsg, false);
        UIKit.setVisible(mCaptureTimeCounter, false);
        UIKit.setEnable(mCaptureLivePlatForm, true);
        UIKit.setEnable(mCaptureLiveSetting, true);
        UIKit.setEnable(mCaptureShutter, true);
        UIKit.setVisible(mCaptureAntiShake, true);
        UIKit.setVisible(mCaptureBack, true);
        mCaptureShutter.setSelected(false);
    }

    /*
     * 针对不同入口，直播结束后的UI显示处理
     * */
    public void liveEndForPlatform(int livePlatform) {
        // Only platform 1 needs changes here: the shutter gets back the drawable display() gave
        // it, and the stop button is hidden. Any other code does nothing.
        if (livePlatform == 1) {
            mCaptureShutter.setBackground(mCaptureActivity.getResources().getDrawable(R.drawable.live_select_btn));
            UIKit.setVisible(liveStopYt, false);
        }
    }

    //显示推流直播参数（观看次数，评论数，点赞数，直播地址）
    public void showLiveParamsDialog() {
        LiveEndDialog liveEndDialog = new LiveEndDialog();
        // The counts come from mLiveDynamicFragment, which is null unless showLiveDynamicView has
        // run. The first argument is always the literal "0".
        liveEndDialog.init("0", mLiveDynamicFragment.getViews(), mLiveDynamicFragment.getComments(),
                mLiveDynamicFragment.getLikes(), mLiveDynamicFragment.getUrl());
        liveEndDialog.show(mCaptureActivity.getSupportFragmentManager());
    }

    public void showLiveDynamicView() {
        mLiveDynamicFragment = new LiveDynamicFragment();
        // replace() drops any fragment already in the container. commit() applies the change later
        // rather than immediately.
        mCaptureActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_live_dynamic_container, mLiveDynamicFragment).commit();
    }

    protected void destroyLiveDynamicView() {
        // Removal happens only while the fragment is attached, so calling this twice or before any
        // show is harmless.
        if (mLiveDynamicFragment != null && mLiveDynamicFragment.isAdded()) {
            mCaptureActivity.getSupportFragmentManager().beginTransaction().remove(mLiveDynamicFragment).commit();
        }
    }

}
