/*
 * Handles entry through USB. When CameraDetector reports a device and no activity is on the stack,
 * it marks a USB launch, posts a sticky DirectEnterCaptureEvent and opens SplashActivity. If the
 * app is already running, it only initialises the camera. The activity finishes in every case,
 * including when no device is found.
 */
package com.melsatra.insta360air.ui.entry;

import android.os.Bundle;

import com.melsatra.insta360air.app.NoInsertToActivityStack;
import com.melsatra.insta360air.app.LaunchMode;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.camera.CameraDetector;
import com.melsatra.insta360air.event.DirectEnterCaptureEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

@NoInsertToActivityStack
public class EntryUsbActivity extends BaseActivity {
    public static final Logger logger = Logger.getLogger(EntryUsbActivity.class);

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraDetector cameraDetector = new CameraDetector(this);
        if(cameraDetector.hasAvailableDevice()){
            //当应用刚启动时
            if(activityStack.isEmpty()){
                application.setLaunchMode(LaunchMode.usbLaunch);
                // The event is sticky, so SplashActivity's sticky subscriber still receives it
                // after it registers and then initialises the camera.
                EventBus.getDefault().postSticky(new DirectEnterCaptureEvent());
                quickStartActivity(SplashActivity.class);
            }else{
                AirCamera.getInstance().init();
            }
        }
        finish();
    }
}
