/*
 * Configures the header of the live-streaming panorama scene for the platform chosen when the live
 * session started. getInstance caches one scene per capture activity. setPlatformEntry reads the
 * start event from LivePlatformManager and asks AirCaptureManager for that platform's live
 * resolution and bitrate. It then sets the platform badge, the YouTube broadcast info and a
 * combined bitrate/resolution label on views inherited from BaseScene.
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

/**
 * 直播的全景sence
 */

public class PanoLiveScene extends BaseScene {

    /**
     * Cached scene, reused by getInstance until a different activity asks for one.
     */
    private static PanoLiveScene mInstance;

    public PanoLiveScene(CaptureActivity activity) {
        super(activity);
    }

    public static PanoLiveScene getInstance(CaptureActivity activity) {
        // A scene keeps a reference to its activity, so a new or recreated activity gets a new
        // scene instead of one tied to the old activity, while the same activity gets the cached
        // object back.
        if (mInstance == null || mInstance.mCaptureActivity != activity) {
            mInstance = new PanoLiveScene(activity);
        }
        return mInstance;
    }

    @Override
    public void setPlatformEntry() {
        // The platform and settings are read fresh on each call. A platform value other than the
        // four handled below leaves every view as it was.
        OnLiveStartEvent onLiveStartEvent = LivePlatformManager.getInstance().getOnLiveStartEvent();
        int platform = onLiveStartEvent.getPlatform();
        CaptureResolution captureResolution = AirCaptureManager.getInstance()
                .getCaptureResolution(AirCaptureManager.CaptureMode.LIVE, platform);
        int bitrate = AirCaptureManager.getInstance().getBitrate(AirCaptureManager.CaptureMode.LIVE, platform);

        // platform: 0 = Facebook, 1 = YouTube, 2 = Weibo, 3 = RTMP
        if (platform == 0) {
            mCaptureLivePlatForm.setBackground(mCaptureActivity.getResources().getDrawable(R.drawable.live_fb_selector));
            UIKit.setVisible(mCaptureLiveInfo, false);
            UIKit.setVisible(mCaptureTvResolutionBitrate, true);
            UIKit.setVisible(mCaptureTvBitrate, false);
            mCaptureYtChannelTitle.setText("");

            // The 960P capture mode is labelled 1080P instead of its own height, so a bitrate of 4
            // gives "4Mbps / 1080P".
            if (captureResolution == CaptureResolution.CAPTURE_960P) {
                mCaptureTvResolutionBitrate.setText(bitrate + "Mbps / 1080P");
            } else {
                // Other resolutions print their height, so bitrate 4 with height 720 gives "4Mbps
                // / 720P".
                mCaptureTvResolutionBitrate.setText(bitrate + "Mbps / " + captureResolution.mHeight + "P");
            }
        } else if (platform == 1) {
            mCaptureLivePlatForm.setBackground(mCaptureActivity.getResources().getDrawable(R.drawable.live_yt_selector));

            // The info block appears only when the live info exists and has a non-empty broadcast
            // ID. Otherwise the title is cleared so no earlier broadcast name lingers.
            if (onLiveStartEvent.getYtLiveInfo() == null || TextUtils.isEmpty(onLiveStartEvent.getYtLiveInfo().getBroadcastId())) {
                UIKit.setVisible(mCaptureLiveInfo, false);
                mCaptureYtChannelTitle.setText("");
            } else {
                UIKit.setVisible(mCaptureLiveInfo, true);
                // An empty title leaves whatever text the view already held.
                if (!TextUtils.isEmpty(onLiveStartEvent.getYtLiveInfo().getTitle()))
                    mCaptureYtChannelTitle.setText(onLiveStartEvent.getYtLiveInfo().getTitle());
            }
            UIKit.setVisible(mCaptureTvResolutionBitrate, true);
            UIKit.setVisible(mCaptureTvBitrate, false);
            // This branch has no 960P substitution, so the raw height is shown.
            mCaptureTvResolutionBitrate.setText(bitrate + "Mbps / " + captureResolution.mHeight + "P");
        } else if (platform == 3) {
            mCaptureLivePlatForm.setBackground(mCaptureActivity.getResources().getDrawable(R.drawable.live_rtmp_selector));
            UIKit.setVisible(mCaptureLiveInfo, false);
            mCaptureYtChannelTitle.setText("");
            UIKit.setVisible(mCaptureTvResolutionBitrate, true);
            UIKit.setVisible(mCaptureTvBitrate, false);
            mCaptureTvResolutionBitrate.setText(bitrate + "Mbps / " + captureResolution.mHeight + "P");
        } else if (platform == 2) {
            mCaptureLivePlatForm.setBackground(mCaptureActivity.getResources().getDrawable(R.drawable.live_weibo_selector));
            UIKit.setVisible(mCaptureLiveInfo, false);
            mCaptureYtChannelTitle.setText("");
            UIKit.setVisible(mCaptureTvResolutionBitrate, true);
            UIKit.setVisible(mCaptureTvBitrate, false);
            mCaptureTvResolutionBitrate.setText(bitrate + "Mbps / " + captureResolution.mHeight + "P");
        }
    }

}
