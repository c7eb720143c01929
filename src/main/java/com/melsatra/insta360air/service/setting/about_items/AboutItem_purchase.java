/*
 * Row that sends the user to the purchase link. A tap first counts the event against the About
 * activity and then hands off to SystemUtils to open the link. No value text is set, and the
 * inherited hasAction stays true.
 */
package com.melsatra.insta360air.service.setting.about_items;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.ui.setting.AboutActivity;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;

public class AboutItem_purchase extends AboutItem {

    public AboutItem_purchase() {
        id = Ids.purchase;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.buy);
    }

    @Override
    public void doAction(AboutActivity aboutActivity) {
        ARVAnalytics.count(aboutActivity, AnalyticsEvent.SETTING_PAGE_ENTER_BUY_AIR_PAGE);
        SystemUtils.openPurchaseLink(aboutActivity);
    }

}
