/*
 * Started service that owns the camera for its lifetime. onCreate builds an AirCamera through the
 * factory, starts the USB detach monitor with it, and tells the top activity that a camera is
 * connected. onDestroy stops the monitor, destroys the camera, resets the camera check flag and
 * posts RefreshSettingsEvent, in that order. Binding is not offered, since onBind returns null.
 */
package com.melsatra.insta360air.camera;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.check.CameraCheck;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class AirCameraService extends Service {

    private AirCameraConnectionMonitor connectionMonitor;
    private AirCamera airCamera;

    public static void run(Activity activity) {
        Intent intent = new Intent(activity, AirCameraService.class);
        activity.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AirCameraFactory factory = AirCameraFactory.getInstance();
        airCamera = factory.build(this.getApplicationContext());

        connectionMonitor = new AirCameraConnectionMonitor(this.getApplicationContext(), airCamera);
        connectionMonitor.startListen();
        ActivityStack activityStack = (ActivityStack) Singleton.get(ActivityStack.class);
        // The top activity is cast to BaseActivity, so any other activity type on top throws
        // ClassCastException.
        BaseActivity activity = (BaseActivity) activityStack.getTopActivity();
        if (activity != null)
            activity.onCameraConnected();
    }

    @Override
    public void onDestroy() {
        connectionMonitor.stopListen();
        connectionMonitor = null;
        airCamera.destroy();
        airCamera = null;
        CameraCheck.getInstance().setCheckDone(false);
        EventBus.getDefault().post(new RefreshSettingsEvent());
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
