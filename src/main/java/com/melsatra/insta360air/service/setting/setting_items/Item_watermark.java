/*
 * Switch row for the export watermark, stored as the "setting_export_watermark" boolean in
 * AppValue; tapping the row itself does nothing.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.widget.CompoundButton;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;

public class Item_watermark extends SettingItem {

    public Item_watermark() {
        id = Ids.seamless;
        type = TYPE_SWITCHER;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.settings_watermark);
    }

    @Override
    public String getSubText() {
        return StrKit.getString(R.string.settings_watermark_desc);
    }

    @Override
    public boolean isChecked() {
        // Defaults to true when nothing is stored, so the watermark switch reads on until it is
        // turned off.
        return AppValue.getAsBoolean("setting_export_watermark", true);
    }

    @Override
    public void setChecked(CompoundButton buttonView, boolean isChecked) {
        // Writes only the stored value; unlike the seamless switch, no analytics event is counted.
        AppValue.setAsBoolean("setting_export_watermark", isChecked);
    }

    @Override
    public void doAction(SettingFragment fragment) {

    }
}
