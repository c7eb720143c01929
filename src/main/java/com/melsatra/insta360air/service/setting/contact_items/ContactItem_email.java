/*
 * Contact row for support email. One of two addresses is chosen by whether Utils.isChinese reports
 * Chinese for the application. The constructor makes that choice once for the shown value, and a
 * tap makes it again before opening a mail app.
 */
package com.melsatra.insta360air.service.setting.contact_items;

import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.ui.setting.ContactUsActivity;
import com.melsatra.insta360air.util.Utils;

public class ContactItem_email extends ContactItem {

    public ContactItem_email() {
        id = 0;
        primaryTextResId = R.string.custom_mail;
        AirApplication app = Singleton.get(AirApplication.class);
        if (Utils.isChinese(app)) {
            valueText = "help.cn@support.example";
        } else {
            valueText = "help@support.example";
        }
    }

    @Override
    public void doAction(ContactUsActivity contactUsActivity) {
        // The address is recomputed here instead of reusing valueText, so a language change after
        // construction changes the recipient but not the text shown.
        AirApplication app = Singleton.get(AirApplication.class);
        String TO;
        if (Utils.isChinese(app)) {
            TO = "help.cn@support.example";
        } else {
            TO = "help@support.example";
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits the handlers offered to apps that can send email.
        intent.setData(Uri.parse("mailto:" + TO));
        contactUsActivity.startActivity(intent);
    }

}
