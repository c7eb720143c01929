/*
 * Row for the camera firmware: it shows the connected camera's firmware version and, on tap, opens
 * the firmware update dialog on the About screen. hasAction is recomputed inside getValueText, so
 * the row must have been rendered before a tap for doAction to see the current camera state. The
 * update tip depends only on the application's later-firmware check.
 */
package com.melsatra.insta360air.service.setting.about_items;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.ui.setting.AboutActivity;
import com.melsatra.insta360air.util.StrKit;

public class AboutItem_firmware extends AboutItem {

    public AboutItem_firmware() {
        id = Ids.firmware;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.firmware_update);
    }

    /**
     * Reading the value also sets hasAction as a side effect. If the camera is not ready, the row
     * shows the not-connected text and the action is turned off. If the camera is ready but has no
     * camera info, it also shows that text, yet the action stays on.
     */
    @Override
    public String getValueText() {
        AirCamera camera = AirCamera.getInstance();
        if (!camera.isReady()) {
            hasAction = false;
            return StrKit.getString(R.string.connet_left_text);
        }
        hasAction = true;
        return camera.getCameraInfo() != null ? camera.getCameraInfo().mFirmwareVersionName : StrKit.getString(R.string.connet_left_text);
    }

    @Override
    public String getTip() {
        if (AirApplication.getInstance().hasLaterFirmwareVersion()) {
            return StrKit.getString(R.string.enable_update);
        }
        return null;
    }

    @Override
    public void doAction(AboutActivity aboutActivity) {
        checkFwVersion(aboutActivity);
    }

    /**
     * Does nothing while hasAction is false; otherwise it opens the firmware dialog with argument
     * 2 and counts the visit to the firmware upgrade page.
     */
    private void checkFwVersion(AboutActivity aboutActivity) {
        if (hasAction) {
            aboutActivity.showFirmwareUpdateDialog(2);
            AirApplication app = Singleton.get(AirApplication.class);
            ARVAnalytics.count(app, AnalyticsEvent.SETTING_PAGE_ENTER_FIRMWARE_UPGRADE_PAGE);
        }
    }

}
