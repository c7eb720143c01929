/*
 * Read-only row showing the camera's serial number. The constructor turns hasAction off and
 * doAction is empty, so a tap has no effect. When the camera instance or its camera info is null,
 * the not-connected text is shown instead of a serial.
 */
package com.melsatra.insta360air.service.setting.about_items;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.ui.setting.AboutActivity;
import com.melsatra.insta360air.util.StrKit;

public class AboutItem_serial extends AboutItem {

    public AboutItem_serial() {
        id = Ids.serial;
        hasAction = false;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.serial_title);
    }

    @Override
    public String getValueText() {
        AirCamera camera = AirCamera.getInstance();
        return null == camera ? StrKit.getString(R.string.connet_left_text) : camera.getCameraInfo() != null ? camera.getCameraInfo().mSerial : StrKit.getString(R.string.connet_left_text);
    }

    @Override
    public void doAction(AboutActivity aboutActivity) {
    }

}
