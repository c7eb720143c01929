/*
 * Builds an ordered list of six contact items once, when the class loads, and shares it through
 * the eager singleton; nothing in this class adds to or removes from it afterwards.
 */
package com.melsatra.insta360air.service.setting;

import com.melsatra.insta360air.service.setting.contact_items.ContactItem;
import com.melsatra.insta360air.service.setting.contact_items.ContactItem_email;
import com.melsatra.insta360air.service.setting.contact_items.ContactItem_facebook;
import com.melsatra.insta360air.service.setting.contact_items.ContactItem_phone;
import com.melsatra.insta360air.service.setting.contact_items.ContactItem_website;
import com.melsatra.insta360air.service.setting.contact_items.ContactItem_wechat;
import com.melsatra.insta360air.service.setting.contact_items.ContactItem_weibo;

import java.util.ArrayList;
import java.util.List;

public class ContactConfig {
    private List<ContactItem> items;
    private static final ContactConfig instance = new ContactConfig();

    public static ContactConfig getInstance() {
        return instance;
    }

    private ContactConfig(){
        items = new ArrayList<>();
        init();
    }

    private void init(){
        // The order added here is the order callers get back from getItems.
        items.add(new ContactItem_email());
        items.add(new ContactItem_phone());
        items.add(new ContactItem_wechat());
        items.add(new ContactItem_weibo());
        items.add(new ContactItem_facebook());
        items.add(new ContactItem_website());
    }

    /**
     * Returns the internal list itself, not a copy, so changes a caller makes are seen by every
     * later caller.
     */
    public List<ContactItem> getItems(){
        return items;
    }

}
