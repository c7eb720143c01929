/*
 * Settings row that opens the customer service screen, labelled from the "custom" string resource.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.ui.support.CustomerServiceActivity;

/**
 * 联系客服
 */
public class Item_customer_service extends SettingItem {

    @Override
    public void doAction(SettingFragment fragment) {
        // The intent is built from and started on the fragment's host activity, so the fragment
        // must be attached when the row is tapped.
        FragmentActivity act = fragment.getActivity();
        Intent intent = new Intent(act, CustomerServiceActivity.class);
        act.startActivity(intent);
    }

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.custom);
    }
}
