/*
 * Sets up the shared capture-screen controls for live streaming and moves them through the start,
 * connected, stopping and idle stages of a stream. getInstance keeps one scene per activity and
 * stores that activity in a static field, which the methods use for strings, drawables, the
 * fragment manager and startLive. setPlatformEntry reads the platform from LivePlatformManager's
 * start event, along with the current resolution and the selected bitrate. Every display method
 * ends with resetResolutionBitrateUi, so platform 2's hidden controls override whatever the
 * earlier steps set. showLiveDynamicView attaches the stats fragment that showLiveParamsDialog
 * reads, and liveResetDisplay removes it.
 */
package com.melsatra.insta360air.ui.capture.scene;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.event.OnLiveStartEvent;
import com.melsatra.insta360air.live.LivePlatformManager;
import com.melsatra.insta360air.model.camera.Resolution;
import com.melsatra.insta360air.service.camera.params.CameraParamProvider;
import com.melsatra.insta360air.ui.capture.CaptureActivity;
import com.melsatra.insta360air.ui.capture.components.LiveDynamicFragment;
import com.melsatra.insta360air.ui.capture.panels.BitrateParamPanel;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.widget.dialog.LiveEndDialog;

public class LiveScene extends CaptureScene {
    /**
     * Shared by all callers, and replaced when getInstance is given a different activity.
     */
    private static LiveScene instance;
    /**
     * Used by the display methods in place of an inherited reference, so they act on whichever
     * activity last created the scene.
     */
    private static CaptureActivity cache_captureActivity;
    private LiveDynamicFragment mLiveDynamicFragment;

    /**
     * The activities are compared by reference, so a recreated activity gets a new scene bound to
     * its own views, while repeated calls with the same activity reuse the old one.
     */
    public static LiveScene getInstance(CaptureActivity captureActivity) {
        if (instance == null || cache_captureActivity != captureActivity) {
            instance = new LiveScene(captureActivity);
            cache_captureActivity = captureActivity;
        }
        return instance;
    }

    LiveScene(CaptureActivity captureActivity) {
        super(captureActivity);
    }

    @Override
    public void display() {
        photoShutter.setVisibility(View.GONE);
        videoShutter.setVisibility(View.GONE);
        liveShutter.setVisibility(View.VISIBLE);
        captureThumb.setVisibility(View.INVISIBLE);
        filterEntry.setVisibility(View.GONE);
        paramEntry.setVisibility(View.GONE);
        liveParamEntry.setVisibility(View.VISIBLE);
        livePlatFromEntry.setVisibility(View.VISIBLE);
        helpEntry.setVisibility(View.GONE);
        thumbControl.setVisibility(View.GONE);
        tvYtChannelTitle.setVisibility(View.VISIBLE);
        // This must come before resetResolutionBitrateUi. setPlatformEntry makes the resolution
        // label visible, and the reset then hides it again for platform 2 or shows tvBitrate for
        // other platforms.
        setPlatformEntry();
        resetResolutionBitrateUi();

    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, normally the UI thread. The UI switch and startLive both wait 600 ms.
     */
    public void liveConnectDisplay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                liveShutter.setSelected(true);
                UIKit.setVisible(modeSwitcher, false);
                UIKit.setVisible(liveMsg, true);
                liveMsg.setText(cache_captureActivity.getString(R.string.start_create_live_room));
                UIKit.setVisible(recordTimeCounter, false);
                // The platform and parameter entries stay disabled until liveResetDisplay, so the
                // stream settings cannot change while the stream is starting.
                UIKit.setEnable(livePlatFromEntry, false);
                UIKit.setEnable(liveParamEntry, false);
                UIKit.setVisible(mAntiShake, false);
                resetResolutionBitrateUi();
                // startLive runs only after the controls are locked.
                cache_captureActivity.startLive();
            }
        }, 600);
    }

    /**
     * Replaces the "creating room" message with the running timer and hides the back button,
     * leaving the platform entry disabled.
     */
    public void liveConnectingDisplay() {
        UIKit.setEnable(livePlatFromEntry, false);
        UIKit.setVisible(liveMsg, false);
        UIKit.setVisible(recordTimeCounter, true);
        UIKit.setVisible(headerBarBackBtn, false);
        // Elapsed time is counted against the AirCamera singleton.
        recordTimeCounter.startCounting(AirCamera.getInstance(), false);
        resetResolutionBitrateUi();
    }

    /**
     * Stops the timer first so the displayed time freezes. This also disables the shutter, which
     * only liveResetDisplay turns back on.
     */
    public void liveDisconnectingDisplay() {
        recordTimeCounter.stopCounting();
        UIKit.setVisible(modeSwitcher, false);
        UIKit.setVisible(recordTimeCounter, false);
        UIKit.setEnable(livePlatFromEntry, false);
        UIKit.setEnable(liveParamEntry, false);
        UIKit.setEnable(liveShutter, false);
        UIKit.setVisible(liveMsg, true);
        UIKit.setVisible(mAntiShake, true);
        UIKit.setVisible(headerBarBackBtn, true);
        liveMsg.setText(cache_captureActivity.getString(R.string.stop_create_live_room));
        liveShutter.setSelected(false);
        resetResolutionBitrateUi();
    }

    /**
     * Returns to the idle live state and undoes every lock set by the connect and disconnect
     * steps, including removing the stats fragment.
     */
    public void liveResetDisplay() {
        destroyLiveDynamicView();
        UIKit.setVisible(modeSwitcher, true);
        UIKit.setVisible(liveMsg, false);
        UIKit.setVisible(recordTimeCounter, false);
        UIKit.setEnable(livePlatFromEntry, true);
        UIKit.setEnable(liveParamEntry, true);
        UIKit.setEnable(liveShutter, true);
        UIKit.setVisible(mAntiShake, true);
        UIKit.setVisible(headerBarBackBtn, true);
        recordTimeCounter.stopCounting();
        liveShutter.setSelected(false);
        resetResolutionBitrateUi();
    }

    /**
     * Unlike resetResolutionBitrateUi, this does not check the start event for null, so a start
     * event must already be set.
     */
    public void setPlatformEntry() {
        Resolution resolution = CameraParamProvider.getInstance().getCurrentResolution();
        final int selectedBitrate = BitrateParamPanel.getInstance().getSelectedBitrate();
        OnLiveStartEvent mOnLiveStartEvent = LivePlatformManager.getInstance().getOnLiveStartEvent();

        // Codes 0 to 3 each pick an icon. Any other value leaves the icon and labels as they were
        // but is still passed to the parameter panels.
        int platform = mOnLiveStartEvent.getPlatform();
        if (platform == 0) {// Facebook
            livePlatFromEntry.setBackground(cache_captureActivity.getResources().getDrawable(R.drawable.live_fb_selector));
            UIKit.setVisible(liveInfoEntry, false);
            UIKit.setVisible(tvResolutionBitrate, true);
            UIKit.setVisible(tvBitrate, false);
            tvYtChannelTitle.setText("");
            // A height of 960 is shown as 1080P. For example, bitrate 4 with height 960 gives
            // "4Mbps / 1080P", and with height 720 it gives "4Mbps / 720P".
            if (resolution.getHeight() == 960) {
                tvResolutionBitrate.setText(selectedBitrate + "Mbps" + " / " + "1080P");
            } else {
                tvResolutionBitrate.setText(selectedBitrate + "Mbps" + " / " + resolution.getHeight() + "P");
            }
        } else if (platform == 1) {// YouTube
            livePlatFromEntry.setBackground(cache_captureActivity.getResources().getDrawable(R.drawable.live_yt_selector));
            // The info entry appears only when a broadcast id exists. An empty title leaves the
            // title text that was already shown.
            if (mOnLiveStartEvent.getYtLiveInfo() != null && !TextUtils.isEmpty(mOnLiveStartEvent.getYtLiveInfo().getBroadcastId())) {
                UIKit.setVisible(liveInfoEntry, true);
                if (!TextUtils.isEmpty(mOnLiveStartEvent.getYtLiveInfo().getTitle())) {
                    tvYtChannelTitle.setText(mOnLiveStartEvent.getYtLiveInfo().getTitle());
                }
            } else {
                UIKit.setVisible(liveInfoEntry, false);
                tvYtChannelTitle.setText("");
            }
            UIKit.setVisible(tvResolutionBitrate, true);
            UIKit.setVisible(tvBitrate, false);
            if (resolution.getHeight() == 960) {
                tvResolutionBitrate.setText(selectedBitrate + "Mbps" + " / " + "1080P");
            } else {
                tvResolutionBitrate.setText(selectedBitrate + "Mbps" + " / " + resolution.getHeight() + "P");
            }
        } else if (platform == 3) {// RTMP
            livePlatFromEntry.setBackground(cache_captureActivity.getResources().getDrawable(R.drawable.live_rtmp_selector));
            UIKit.setVisible(liveInfoEntry, false);
            tvYtChannelTitle.setText("");
            UIKit.setVisible(tvResolutionBitrate, true);
            UIKit.setVisible(tvBitrate, false);
            if (resolution.getHeight() == 960) {
                tvResolutionBitrate.setText(selectedBitrate + "Mbps" + " / " + "1080P");
            } else {
                tvResolutionBitrate.setText(selectedBitrate + "Mbps" + " / " + resolution.getHeight() + "P");
            }
        } else if (platform == 2) {// Weibo
            livePlatFromEntry.setBackground(cache_captureActivity.getResources().getDrawable(R.drawable.live_weibo_selector));
            UIKit.setVisible(liveInfoEntry, false);
            tvYtChannelTitle.setText("");
            UIKit.setVisible(tvResolutionBitrate, true);
            UIKit.setVisible(tvBitrate, false);
            if (resolution.getHeight() == 960) {
                tvResolutionBitrate.setText(selectedBitrate + "Mbps" + " / " + "1080P");
            } else {
                tvResolutionBitrate.setText(selectedBitrate + "Mbps" + " / " + resolution.getHeight() + "P");
            }
        }
        // Runs for every platform value, including unmatched ones.
        captureParamPanels.updateForLivePlatform(platform);
    }

    /**
     * Only platform 1 has anything to undo, namely restoring the shutter background and hiding its
     * stop control. Other codes do nothing.
     */
    public void liveEndForPlatform(int platform) {
        if (platform == 1) {// YouTube
            liveShutter.setBackground(cache_captureActivity.getResources().getDrawable(R.drawable.live_select_btn));
            UIKit.setVisible(liveStopYt, false);
        }
    }

    /**
     * showLiveDynamicView must have run on this instance first, because the views, comments, likes
     * and URL come from the fragment it created. The duration comes from the timer's current text.
     */
    public void showLiveParamsDialog() {
        LiveEndDialog dialog = new LiveEndDialog();
        dialog.init(recordTimeCounter.getTimeStr(), mLiveDynamicFragment.getViews()
                , mLiveDynamicFragment.getComments()
                , mLiveDynamicFragment.getLikes()
                , mLiveDynamicFragment.getUrl());
        dialog.show(cache_captureActivity.getSupportFragmentManager());
    }

    public void showLiveDynamicView() {
        mLiveDynamicFragment = new LiveDynamicFragment();
        // replace swaps out whatever fragment is in the container. commit only schedules the
        // change, so the fragment is not attached when this method returns.
        cache_captureActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_live_dynamic_container, mLiveDynamicFragment).commit();
    }

    private void destroyLiveDynamicView() {
        // The isAdded check avoids removing a fragment that was never attached or was already
        // removed. The field keeps pointing at the fragment afterwards.
        if (mLiveDynamicFragment != null) {
            if (mLiveDynamicFragment.isAdded()) {
                cache_captureActivity.getSupportFragmentManager().beginTransaction().remove(mLiveDynamicFragment).commit();
            }
        }
    }

    /**
     * 对weibo 模式处理分辨率和码率显示问题
     */
    private void resetResolutionBitrateUi() {
        OnLiveStartEvent mOnLiveStartEvent = LivePlatformManager.getInstance().getOnLiveStartEvent();
        // With no start event, the visibility set by the earlier steps is left unchanged.
        if (mOnLiveStartEvent != null) {
            if (mOnLiveStartEvent.getPlatform() == 2) {//微博模式下 分辨率和码率不能显示
                tvResolutionBitrate.setVisibility(View.GONE);
                tvBitrate.setVisibility(View.GONE);
                // INVISIBLE keeps the entry's layout space so the neighbouring controls do not
                // shift.
                liveParamEntry.setVisibility(View.INVISIBLE);
            } else {
                tvResolutionBitrate.setVisibility(View.VISIBLE);
                tvBitrate.setVisibility(View.VISIBLE);
                liveParamEntry.setVisibility(View.VISIBLE);
            }

        }
    }
}
