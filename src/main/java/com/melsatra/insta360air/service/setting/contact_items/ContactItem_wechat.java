/*
 * Contact row for the official WeChat account. It shows a fixed account handle as its value, and a
 * tap opens ContactWechatActivity from the contact screen instead of acting directly.
 */
package com.melsatra.insta360air.service.setting.contact_items;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.setting.ContactUsActivity;
import com.melsatra.insta360air.ui.setting.ContactWechatActivity;

public class ContactItem_wechat extends ContactItem {

    public ContactItem_wechat() {
        id = 1;
        primaryTextResId = R.string.official_weixin;
        valueText = "brand_official";
    }

    @Override
    public void doAction(ContactUsActivity contactUsActivity) {
        Intent intent = new Intent(contactUsActivity, ContactWechatActivity.class);
        contactUsActivity.startActivity(intent);
    }

}
