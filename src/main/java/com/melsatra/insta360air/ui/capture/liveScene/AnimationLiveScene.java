/*
 * Shows the capture screen's live controls for the LIVE_ANIMATION capture mode, with a look that
 * depends on the platform of the current live start event. getInstance hands out one shared scene
 * for each activity. setPlatformEntry, which BaseScene.display calls last, reads the platform code
 * and asks AirCaptureManager for the bitrate and resolution for that mode and platform. It then
 * sets the platform button's drawable, the live info icon, the channel title text and a "bitrate /
 * height" label.
 */
package com.melsatra.insta360air.ui.capture.liveScene;

import android.text.TextUtils;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.OnLiveStartEvent;
import com.melsatra.insta360air.live.LivePlatformManager;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.melsatra.insta360air.service.camera.setting.CaptureResolution;
import com.melsatra.insta360air.ui.capture.CaptureActivity;
import com.melsatra.insta360air.util.UIKit;

public class AnimationLiveScene extends BaseScene {
    /**
     * Shared by every getInstance caller; it holds whichever scene was built last and is replaced
     * whenever a different activity asks.
     */
    private static AnimationLiveScene mInstance;

    public AnimationLiveScene(CaptureActivity captureActivity) {
        super(captureActivity);
    }

    public static AnimationLiveScene getInstance(CaptureActivity captureActivity) {
        // A new CaptureActivity means the old instance holds views of a dead layout, so it is
        // rebuilt rather than reused.
        if (mInstance == null || mInstance.mCaptureActivity != captureActivity) {
            mInstance = new AnimationLiveScene(captureActivity);
        }
        return mInstance;
    }

    @Override
    public void setPlatformEntry() {
        OnLiveStartEvent liveStartEvent = LivePlatformManager.getInstance().getOnLiveStartEvent();
        // Only codes 0, 1, 2 and 3 are handled; any other value leaves every view as an earlier
        // call or display() left it, though bitrate and resolution are still fetched.
        int liveApi = liveStartEvent.getPlatform();
        int bitrate = AirCaptureManager.getInstance().getBitrate(AirCaptureManager.CaptureMode.LIVE_ANIMATION, liveApi);
        CaptureResolution resolution = AirCaptureManager.getInstance().getCaptureResolution(AirCaptureManager.CaptureMode.LIVE_ANIMATION, liveApi);
        // Platform 0 writes its label into the visible mCaptureTvResolutionBitrate and leaves
        // mCaptureTvBitrate hidden.
        if (liveApi == 0) {
            mCaptureLivePlatForm.setBackground(mCaptureActivity.getResources().getDrawable(R.drawable.live_fb_selector));
            UIKit.setVisible(mCaptureLiveInfo, false);
            UIKit.setVisible(mCaptureTvResolutionBitrate, true);
            UIKit.setVisible(mCaptureTvBitrate, false);
            mCaptureYtChannelTitle.setText("");
            // For platform 0 the CAPTURE_960P resolution is labelled 1080P instead of its own
            // height; for example, bitrate 4 gives "4Mbps / 1080P".
            if (resolution == CaptureResolution.CAPTURE_960P) {
                mCaptureTvResolutionBitrate.setText(bitrate + "Mbps / 1080P");
            } else {
                // Other resolutions print their mHeight; for example, bitrate 2 with an mHeight of
                // 720 gives "2Mbps / 720P".
                mCaptureTvResolutionBitrate.setText(bitrate + "Mbps / " + resolution.mHeight + "P");
            }
        } else if (liveApi == 1) {
            mCaptureLivePlatForm.setBackground(mCaptureActivity.getResources().getDrawable(R.drawable.live_yt_selector));
            // The info icon shows only when yt live info exists and has a non-empty broadcast id;
            // otherwise both the icon and the title are cleared.
            if (liveStartEvent.getYtLiveInfo() != null && !TextUtils.isEmpty(liveStartEvent.getYtLiveInfo().getBroadcastId())) {
                UIKit.setVisible(mCaptureLiveInfo, true);
                // An empty title leaves whatever text mCaptureYtChannelTitle already held.
                if (!TextUtils.isEmpty(liveStartEvent.getYtLiveInfo().getTitle())) {
                    mCaptureYtChannelTitle.setText(liveStartEvent.getYtLiveInfo().getTitle());
                }
            } else {
                UIKit.setVisible(mCaptureLiveInfo, false);
                mCaptureYtChannelTitle.setText("");
            }
            UIKit.setVisible(mCaptureTvResolutionBitrate, true);
            UIKit.setVisible(mCaptureTvBitrate, false);
            // Platforms 1, 2 and 3 build the label from mHeight with no 960P substitution.
            mCaptureTvResolutionBitrate.setText(bitrate + "Mbps / " + resolution.mHeight + "P");
        } else if (liveApi == 3) {
            mCaptureLivePlatForm.setBackground(mCaptureActivity.getResources().getDrawable(R.drawable.live_rtmp_selector));
            UIKit.setVisible(mCaptureLiveInfo, false);
            mCaptureYtChannelTitle.setText("");
            UIKit.setVisible(mCaptureTvResolutionBitrate, true);
            UIKit.setVisible(mCaptureTvBitrate, false);
            mCaptureTvResolutionBitrate.setText(bitrate + "Mbps / " + resolution.mHeight + "P");
        } else if (liveApi == 2) {
            mCaptureLivePlatForm.setBackground(mCaptureActivity.getResources().getDrawable(R.drawable.live_weibo_selector));
            UIKit.setVisible(mCaptureLiveInfo, false);
            mCaptureYtChannelTitle.setText("");
            UIKit.setVisible(mCaptureTvResolutionBitrate, true);
            UIKit.setVisible(mCaptureTvBitrate, false);
            mCaptureTvResolutionBitrate.setText(bitrate + "Mbps / " + resolution.mHeight + "P");
        }
    }
}
