/*
 * Reacts to the camera-ready event by saving the camera serial under LAST_CAMERA_SERIAL and
 * opening the check screen. init creates the single instance and registers it on the EventBus. On
 * a USB launch the first check is deferred by a flag that other code reads through shouldDelayRun
 * before it calls runCameraCheck itself. The done flag is only stored here for other code to set
 * and read.
 */
package com.melsatra.insta360air.check;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.LaunchMode;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.event.AirCameraReadyEvent;
import com.melsatra.insta360air.ui.camera_check.CameraCheckActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CameraCheck {

    private static CameraCheck instance;

    private AirApplication application = (AirApplication) Singleton.get(AirApplication.class);

    private boolean shouldDelayRun;
    private boolean isFirstCheckAfterLaunch = true;

    private boolean checkDone;

    private CameraCheck() {
        EventBus.getDefault().register(this);
    }

    public static void init() {
        if (instance == null) {
            instance = new CameraCheck();
        }
    }

    /**
     * Returns null until init has run.
     */
    public static CameraCheck getInstance() {
        return instance;
    }

    @Subscribe
    public void onCameraReady(AirCameraReadyEvent event) {
        String serial = AirCamera.getInstance().getCameraInfo().mSerial;
        AppValue.set("LAST_CAMERA_SERIAL", serial);

        // Only the first ready event after a USB launch is deferred, because runCameraCheck clears
        // isFirstCheckAfterLaunch and later ready events open the check at once.
        if (LaunchMode.usbLaunch.equals(application.getLaunchMode()) && isFirstCheckAfterLaunch) {
            shouldDelayRun = true;
        } else {
            runCameraCheck();
        }
    }

    public boolean shouldDelayRun() {
        return shouldDelayRun;
    }

    public void runCameraCheck() {
        // Both flags are cleared before the activity lookup, so the deferral is used up even when
        // there is no top activity and nothing opens.
        shouldDelayRun = false;
        isFirstCheckAfterLaunch = false;

        ActivityStack activityStack = (ActivityStack) Singleton.get(ActivityStack.class);
        Activity activity = activityStack.getTopActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, CameraCheckActivity.class));
            activity.overridePendingTransition(0, 0);
        }
    }

    public boolean isCheckDone() {
        return checkDone;
    }

    public void setCheckDone(boolean checkDone) {
        this.checkDone = checkDone;
    }
}
