/*
 * Setting row that opens the user's shared posts. It sends a signed-out user to the sign-in screen
 * instead, and records an analytics event for that case.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.SigninActivity;
import com.melsatra.insta360air.ui.account.UserShareActivity;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;

public class Item_user_share extends SettingItem {

    public Item_user_share() {
        this.id = 1;
        // Type 1 marks a plain tappable row.
        this.type = 1;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.post);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {

        Activity activity = settingFragment.getActivity();
        Intent intent;

        // A null LoginUser means signed out.
        if (LoginUser.getInstance() == null) {
            ARVAnalytics.count(settingFragment.getActivity(), AnalyticsEvent.USER_ENTER_LOGIN_PAGE_BY_PUBLISHED);
            intent = new Intent(settingFragment.getContext(), SigninActivity.class);
        } else {
            intent = new Intent(settingFragment.getContext(), UserShareActivity.class);
        }
        // Starts the screen from the fragment's activity, while the intent is built from the
        // fragment's context.
        activity.startActivity(intent);
    }
}
