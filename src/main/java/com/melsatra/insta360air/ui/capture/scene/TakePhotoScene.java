/*
 * Puts the shared capture-screen controls into photo mode. It differs from the video scene only in
 * showing the photo shutter instead of the video shutter, and it hides all live-stream controls.
 * getInstance keeps one scene per activity, replacing it when a different activity is passed.
 */
package com.melsatra.insta360air.ui.capture.scene;

import android.view.View;

import com.melsatra.insta360air.ui.capture.CaptureActivity;

public class TakePhotoScene extends CaptureScene {

    private static TakePhotoScene instance;
    private static CaptureActivity cache_captureActivity;

    public static TakePhotoScene getInstance(CaptureActivity captureActivity) {
        // The activity is compared by reference, so a recreated activity gets a new scene.
        if (instance == null || cache_captureActivity != captureActivity) {
            instance = new TakePhotoScene(captureActivity);
            cache_captureActivity = captureActivity;
        }
        return instance;
    }

    private TakePhotoScene(CaptureActivity captureActivity) {
        super(captureActivity);
    }

    @Override
    public void display() {
        // Only visibility is set, so any enabled state left by the live scene is not undone here.
        photoShutter.setVisibility(View.VISIBLE);
        videoShutter.setVisibility(View.GONE);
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
