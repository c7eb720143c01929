/*
 * Setting row that shows the signed-in account, or a sign-in prompt when no user is signed in.
 * Tapping it opens the sign-in screen only while signed out.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.SigninActivity;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;

public class Item_login extends SettingItem {

    public Item_login() {
        this.id = 0;
    }

    @Override
    public String getPrimaryText() {
        LoginUser user = LoginUser.getInstance();
        // A null LoginUser means signed out, so the row shows the login label instead of an
        // account name.
        return user == null ? StrKit.getString(R.string.tv_login) : user.getAccount();
    }

    @Override
    public String getSubText() {
        LoginUser user = LoginUser.getInstance();
        // A signed-in user gets no subtext.
        return user == null ? StrKit.getString(R.string.login_des) : null;
    }

    @Override
    public int getType() {
        LoginUser user = LoginUser.getInstance();
        // The row type depends on sign-in state: 1 when signed out, 0 when signed in.
        return user == null ? 1 : 0;
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // Does nothing when a user is already signed in; otherwise it records the analytics event
        // before opening the sign-in screen.
        if (LoginUser.getInstance() == null) {
            ARVAnalytics.count(settingFragment.getActivity(), AnalyticsEvent.USER_ENTER_LOGIN_PAGE_BY_CLICK_LOGIN);
            settingFragment.quickStartActivity(SigninActivity.class);
        }
    }

}
