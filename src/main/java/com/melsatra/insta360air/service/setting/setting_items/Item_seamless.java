/*
 * Switch row backed by the "SETTING_SEAMLESS" boolean in AppValue, with a sub line of explanatory
 * text. The switch reads the stored value through isChecked and writes it back in setChecked,
 * which also counts an on or off analytics event. Tapping the row itself does nothing.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.widget.CompoundButton;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;

public class Item_seamless extends SettingItem {

    public Item_seamless() {
        id = Ids.seamless;
        type = TYPE_SWITCHER;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.settings_seamless);
    }

    @Override
    public String getSubText() {
        return StrKit.getString(R.string.settings_seamless_sub);
    }

    @Override
    public boolean isChecked() {
        // Defaults to true, so the switch shows on until the user turns it off once.
        return AppValue.getAsBoolean("SETTING_SEAMLESS", true);
    }

    @Override
    public void setChecked(CompoundButton buttonView, boolean isChecked) {
        AppValue.setAsBoolean("SETTING_SEAMLESS", isChecked);
        if (isChecked) {
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SETTING_PAGE_SEAMLESS_ON);
        } else {
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SETTING_PAGE_SEAMLESS_OFF);
        }
    }

    /**
     * Empty because the switch state change goes through setChecked instead.
     */
    @Override
    public void doAction(SettingFragment fragment) {

    }
}
