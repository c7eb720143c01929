/*
 * Listens for USB device detach broadcasts while it is registered. On each one it clears the
 * cached firmware upgrade result, stops AirCameraService and posts an AirCameraDisconnectEvent on
 * the default EventBus. startListen must come before stopListen, because Android throws when
 * unregistering a receiver that was never registered. The camera is held only through a weak
 * reference, so the monitor does not keep it alive.
 */
package com.melsatra.insta360air.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.camera.event.AirCameraDisconnectEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class AirCameraConnectionMonitor extends BroadcastReceiver {

    public static final String DETACHED_ACTION = UsbManager.ACTION_USB_DEVICE_DETACHED;

    private Context context;
    private WeakReference<AirCamera> airCamera;

    public AirCameraConnectionMonitor(Context context, AirCamera airCamera) {
        this.context = context;
        this.airCamera = new WeakReference<>(airCamera);
    }

    public void startListen() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DETACHED_ACTION);
        // Registers on the context given to the constructor, which is the same context stopListen
        // unregisters from.
        context.registerReceiver(this, filter);
    }

    public void stopListen() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DETACHED_ACTION.equals(action)) {
            if (airCamera != null ) {
                // 清除固件升级结果缓存
                AirApplication.getInstance().mFwUpgradeResultData = null;
                // 停止相机服务
                context.stopService(new Intent(context, AirCameraService.class));
                //相机连接断开
                EventBus.getDefault().post(new AirCameraDisconnectEvent());
            }
        }
    }
}
