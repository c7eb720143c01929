/*
 * Settings row that shows the service agreement web page in CommonH5Activity and deletes its
 * stored update key once the page is opened. doAction(SettingFragment) only takes the host
 * activity and calls doAction(Activity), which sets the "title" and "url" extras from
 * getPrimaryText and WebPageManager.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.service.meta.WebPageManager;
import com.melsatra.insta360air.ui.common.CommonH5Activity;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;

/**
 * With no constructor, id stays null and type keeps 0, which equals TYPE_NO_ACTION.
 */
public class Item_service_agreement extends SettingItem {

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.register_service);
    }

    @Override
    public void doAction(SettingFragment fragment) {
        Activity activity = fragment.getActivity();
        doAction(activity);
    }

    @Override
    public boolean hasUpdate() {
        return WebPageManager.getInstance().isWebPageHasUpdate("service_agreement");
    }

    @Override
    public void doAction(Activity activity) {
        String url = WebPageManager.getInstance().getWebPage("service_agreement");
        Intent intent = new Intent(activity, CommonH5Activity.class);
        intent.putExtra("title", getPrimaryText());
        intent.putExtra("url", url);
        activity.startActivity(intent);

        AppValue.remove("WEBPAGE_UPDATE_service_agreement");
    }
}
