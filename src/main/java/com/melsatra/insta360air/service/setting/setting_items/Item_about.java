/*
 * Settings row that opens the about screen and shows an update marker.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.ui.setting.AboutActivity;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;

/**
 * 关于
 */
public class Item_about extends SettingItem {

    public Item_about() {
        id = 48;
        type = 1;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.about);
    }

    @Override
    public void doAction(SettingFragment fragment) {
        fragment.quickStartActivity(AboutActivity.class);
    }

    @Override
    public boolean hasUpdate() {
        // The marker shows when either check held by the application instance reports true: a
        // later firmware version is available, or the app upgrade flag is set.
        return AirApplication.getInstance().hasLaterFirmwareVersion() || AirApplication.getInstance().isNeedAppUpgrade;
    }
}
