/*
 * Gathers customer-service request parameters at construction. It sets a fixed "air" source, the
 * app version and a device ID. The firmware version and serial of the connected camera are added
 * only when AirCamera reports it ready. last_serial is read from AppValue under
 * LAST_CAMERA_SERIAL.
 */
package com.melsatra.insta360air.model;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.util.Applicationkit;
import com.melsatra.insta360air.util.SystemUtils;

/**
 * 客服参数
 */
public class CustomerServiceParam {
    public String source;
    public String app_version;
    public String equipment_code;
    public String firmware_version;
    public String current_serial;
    public String last_serial;
    public CustomerServiceParam() {
        // Requires the Singleton registry to already hold the AirApplication instance before this
        // object is built.
        AirApplication application = Singleton.get(AirApplication.class);
        source = "air";
        app_version = Applicationkit.getVersion(application);
        equipment_code = SystemUtils.getCustomizedDeviceID();
        AirCamera instance = AirCamera.getInstance();
        boolean ready = instance.isReady();
        // When the camera is not ready, firmware_version and current_serial stay null.
        if (ready) {
            firmware_version = instance.getCameraInfo().mFirmwareVersionName;
            current_serial = instance.getCameraInfo().mSerial;
        }
        last_serial = AppValue.get("LAST_CAMERA_SERIAL");
    }

}
