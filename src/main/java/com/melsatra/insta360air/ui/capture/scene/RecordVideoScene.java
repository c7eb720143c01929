/*
 * Puts the shared capture-screen controls into video-recording mode. It shows the video shutter,
 * thumbnail, filter, parameter and help entries, and hides the photo and live controls.
 * getInstance keeps one scene per activity and builds a new one when a different activity is
 * passed.
 */
package com.melsatra.insta360air.ui.capture.scene;

import android.view.View;

import com.melsatra.insta360air.ui.capture.CaptureActivity;

public class RecordVideoScene extends CaptureScene {

    private static RecordVideoScene instance;
    private static CaptureActivity cache_captureActivity;

    /**
     * The activity is compared by reference, so a recreated activity gets a scene bound to its own
     * views.
     */
    public static RecordVideoScene getInstance(CaptureActivity captureActivity) {
        if (instance == null || cache_captureActivity != captureActivity) {
            instance = new RecordVideoScene(captureActivity);
            cache_captureActivity = captureActivity;
        }
        return instance;
    }

    private RecordVideoScene(CaptureActivity captureActivity) {
        super(captureActivity);
    }

    @Override
    public void display() {
        // Only visibility changes here; enabled states and texts are left unchanged.
        photoShutter.setVisibility(View.GONE);
        videoShutter.setVisibility(View.VISIBLE);
        liveShutter.setVisibility(View.GONE);
        captureThumb.setVisibility(View.VISIBLE);
        filterEntry.setVisibility(View.VISIBLE);
        paramEntry.setVisibility(View.VISIBLE);
        liveParamEntry.setVisibility(View.GONE);
        livePlatFromEntry.setVisibility(View.GONE);
        liveInfoEntry.setVisibility(View.GONE);
        helpEntry.setVisibility(View.VISIBLE);
        thumbControl.setVisibility(View.VISIBLE);
        tvResolutionBitrate.setVisibility(View.GONE);
        tvBitrate.setVisibility(View.GONE);
        tvYtChannelTitle.setVisibility(View.GONE);
    }
}
