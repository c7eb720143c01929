package com.melsatra.insta360air.service.setting.contact_items;

import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppConfig;
import com.melsatra.insta360air.ui.setting.ContactUsActivity;

/**
 * Official Weibo row. It has no value text, so it shows an arrow; tapping it opens the page in a
 * browser.
 */
public class ContactItem_weibo extends ContactItem {

    public ContactItem_weibo() {
        // Facebook uses 3 and Website uses 4; each row shown here sets its own id.
        id = 2;
        primaryTextResId = R.string.official_weibo;
    }

    @Override
    public void doAction(ContactUsActivity contactUsActivity) {
        // If no installed app handles the view intent, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.CONTACT_WEIBO));
        contactUsActivity.startActivity(intent);
    }

}
