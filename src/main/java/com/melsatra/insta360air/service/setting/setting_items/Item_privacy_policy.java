/*
 * Settings row that shows the privacy policy web page in CommonH5Activity and deletes its stored
 * update key once the page is opened. The fragment entry point only takes the host activity and
 * hands off to the Activity overload, which builds the intent. hasUpdate asks WebPageManager about
 * the same "privacy_policy" page key.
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
 * No constructor sets fields, so id stays null and type stays 0, which is the value of
 * TYPE_NO_ACTION.
 */
public class Item_privacy_policy extends SettingItem {

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.private_agreement);
    }

    @Override
    public void doAction(SettingFragment fragment) {
        Activity activity = fragment.getActivity();
        doAction(activity);
    }

    @Override
    public boolean hasUpdate() {
        return WebPageManager.getInstance().isWebPageHasUpdate("privacy_policy");
    }

    @Override
    public void doAction(Activity activity) {
        String url = WebPageManager.getInstance().getWebPage("privacy_policy");
        Intent intent = new Intent(activity, CommonH5Activity.class);
        intent.putExtra("title", getPrimaryText());
        intent.putExtra("url", url);
        activity.startActivity(intent);

        AppValue.remove("WEBPAGE_UPDATE_privacy_policy");
    }
}
