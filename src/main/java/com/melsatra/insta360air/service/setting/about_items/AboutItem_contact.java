/*
 * Row that opens the contact screen: it shows the contact label, and a tap starts
 * ContactUsActivity from the About screen. It keeps the inherited value text and the default
 * hasAction of true.
 */
package com.melsatra.insta360air.service.setting.about_items;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.setting.AboutActivity;
import com.melsatra.insta360air.ui.setting.ContactUsActivity;
import com.melsatra.insta360air.util.StrKit;

public class AboutItem_contact extends AboutItem {

    public AboutItem_contact() {
        id = Ids.contact;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.contact);
    }

    @Override
    public void doAction(AboutActivity aboutActivity) {
        Intent intent = new Intent(aboutActivity, ContactUsActivity.class);
        aboutActivity.startActivity(intent);
    }

}
