/*
 * Switch row for the shutter sound, stored as the mere presence of the "SETTING_SHUTTER_VOICE" key
 * in AppValue rather than as a boolean value.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.widget.CompoundButton;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;

public class Item_shutter_voice extends SettingItem {

    public Item_shutter_voice() {
        id = Ids.shutter_voice;
        type = TYPE_SWITCHER;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.shootSound);
    }

    @Override
    public boolean isChecked() {
        // An absent key reads as off, so the switch stays off until it has been turned on once.
        return AppValue.notEmpty("SETTING_SHUTTER_VOICE");
    }

    @Override
    public void setChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppValue.setNotEmpty("SETTING_SHUTTER_VOICE");
        } else {
            AppValue.remove("SETTING_SHUTTER_VOICE");
        }
    }

    @Override
    public void doAction(SettingFragment fragment) {

    }
}
