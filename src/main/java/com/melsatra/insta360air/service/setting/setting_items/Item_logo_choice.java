/*
 * Settings row that opens the logo picker screen when tapped and records an analytics count for
 * the tap.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.ui.setting.ChooseLogoActivity;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;

public class Item_logo_choice extends SettingItem {

    /**
     * Uses the logo_choice id and TYPE_DEFAULT, so the row is tappable rather than a switch.
     */
    public Item_logo_choice() {
        id = Ids.logo_choice;
        type = TYPE_DEFAULT;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.logo_choose);
    }

    @Override
    public void doAction(SettingFragment fragment) {
        // Starts ChooseLogoActivity from the fragment's host activity, then counts the
        // SETTING_PAGE_SELECT_LOGO event.
        Intent intent = new Intent(fragment.getActivity(), ChooseLogoActivity.class);
        fragment.getActivity().startActivity(intent);

        // count
        ARVAnalytics.count(Singleton.get(AirApplication.class), AnalyticsEvent.SETTING_PAGE_SELECT_LOGO);
    }
}
