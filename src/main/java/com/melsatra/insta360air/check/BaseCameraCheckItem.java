/*
 * Base for camera check steps: each step keeps the check activity and the camera instance taken at
 * construction, does its work in run and reports through onCheckDone. isCameraCheckRunning lets
 * steps stop once the camera is gone or the activity is destroyed.
 */
package com.melsatra.insta360air.check;

import android.os.Build;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.ui.camera_check.CameraCheckActivity;

public abstract class BaseCameraCheckItem {

    protected AirApplication application = (AirApplication) Singleton.get(AirApplication.class);
    protected CameraCheckActivity activity;
    protected AirCamera airCamera;

    public BaseCameraCheckItem(CameraCheckActivity activity) {
        this.activity = activity;
        this.airCamera = AirCamera.getInstance();
    }

    public abstract void run();

    protected boolean isCameraCheckRunning() {
        boolean running = AirCamera.getInstance() != null;

        // isDestroyed exists only from API 17, so older devices rely on the camera check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            running &= !activity.isDestroyed();
        }

        return running;
    }

    protected abstract void onCheckDone();
}
