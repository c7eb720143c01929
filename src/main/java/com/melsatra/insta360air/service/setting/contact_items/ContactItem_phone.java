/*
 * Contact row for the support phone line. The shown value and the dialed number are the same
 * literal, and a tap hands that number to ContactUsActivity.makePhoneCall.
 */
package com.melsatra.insta360air.service.setting.contact_items;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.setting.ContactUsActivity;

public class ContactItem_phone extends ContactItem {

    public ContactItem_phone() {
        id = 1;
        primaryTextResId = R.string.custom_phone;
        valueText = "4000000000";
    }

    @Override
    public void doAction(ContactUsActivity contactUsActivity) {
        String phoneNumber = "4000000000";
        contactUsActivity.makePhoneCall(phoneNumber);
    }

}
