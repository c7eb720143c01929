/*
 * Settings row that opens the beginner tutorial web page under the WebPageManager key
 * "instruction_beginner". A tap counts an analytics event and starts WebPageActivity with the row
 * label and url. It then removes the stored update value for this page and posts
 * RefreshRedDotEvent so update markers can be redrawn. hasUpdate asks WebPageManager about the
 * same key.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.RefreshRedDotEvent;
import com.melsatra.insta360air.service.meta.WebPageManager;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;

import org.greenrobot.eventbus.EventBus;

/**
 * 新手入门
 */
public class Item_instruction_beginner extends SettingItem {

    public Item_instruction_beginner() {
        id = 50;
        type = 1;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.instructions);
    }

    @Override
    public void doAction(SettingFragment fragment) {
        AirApplication application = Singleton.get(AirApplication.class);
        String url = WebPageManager.getInstance().getWebPage("instruction_beginner");
        ARVAnalytics.count(application, AnalyticsEvent.SETTING_PAGE_ENTER_PRIMARY_TUTORIAL_PAGE);
        Activity act = fragment.getActivity();
        Intent intent = new Intent(act, WebPageActivity.class);
        // The page title reuses this row's label, so the title follows the current language.
        intent.putExtra("title", getPrimaryText());
        intent.putExtra("url", url);
        act.startActivity(intent);
        // The stored update value is removed on each open, even when nothing was pending. Posting
        // RefreshRedDotEvent afterwards lets listeners recheck markers such as hasUpdate below.
        AppValue.remove("WEBPAGE_UPDATE_instruction_beginner");
        EventBus.getDefault().post(new RefreshRedDotEvent());
    }

    @Override
    public boolean hasUpdate() {
        // This key must match the one in doAction and the suffix of the removed "WEBPAGE_UPDATE_"
        // value.
        return WebPageManager.getInstance().isWebPageHasUpdate("instruction_beginner");
    }
}
