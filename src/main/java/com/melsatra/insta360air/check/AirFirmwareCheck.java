/*
 * Firmware step of the startup sequence: when the camera is ready, it asks the network manager for
 * the server's firmware information for the camera's current firmware version and waits for the
 * reply as an EventBus event. When the camera is not ready, the step reports success at once, so
 * the sequence does not wait on the camera.
 */
package com.melsatra.insta360air.check;

import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.event.GetServerFirmwareVersionEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirNetworkManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 固件更新检查
 */
public class AirFirmwareCheck extends BaseApplicationCheck {

    private AirCamera mAirCamera = AirCamera.getInstance();

    private AirApplicationCheck mAirApplicationCheck;

    public AirFirmwareCheck(AirApplicationCheck airApplicationCheck) {
        mAirApplicationCheck = airApplicationCheck;
        //添加事件监听
        EventBus.getDefault().register(this);
    }

    @Override
    public void startCheck() {
        Logger.getLogger("appCheck").d("AirFirmwareCheck---------startCheck");
        if (mAirCamera.getCameraStatus() == AirCamera.CameraStatus.READY) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            AirNetworkManager.getInstance().getServerFirmwareInfo(mAirCamera.getCameraInfo().mFirmwareVersionName);
        } else {
            mAirApplicationCheck.onApplicationCheckSuccess();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerFirmwareVersionEvent(GetServerFirmwareVersionEvent event) {
        Logger.getLogger("appCheck").d("AirFirmwareCheck---------onServerFirmwareVersionEvent");
        // Any GetServerFirmwareVersionEvent received while this object is registered counts as
        // completion; the event's contents are not read here.
        mAirApplicationCheck.onApplicationCheckSuccess();
        // After each reply this object stops listening until the next startCheck listens again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
