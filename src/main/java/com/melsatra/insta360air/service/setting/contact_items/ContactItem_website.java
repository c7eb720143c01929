package com.melsatra.insta360air.service.setting.contact_items;

import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppConfig;
import com.melsatra.insta360air.ui.setting.ContactUsActivity;

/**
 * Official Website row. It has no value text, so it shows an arrow; tapping it opens the page in a
 * browser.
 */
public class ContactItem_website extends ContactItem {

    public ContactItem_website() {
        // Weibo uses 2 and Facebook uses 3; each row shown here sets its own id.
        id = 4;
        primaryTextResId = R.string.official_website;
    }

    @Override
    public void doAction(ContactUsActivity contactUsActivity) {
        // If no app on the device can open the link, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.CONTACT_WEBSITE));
        contactUsActivity.startActivity(intent);
    }

}
