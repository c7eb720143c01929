/*
 * Builds an ordered list of five about items once, when the class loads, and shares it through the
 * eager singleton.
 */
package com.melsatra.insta360air.service.setting;

import com.melsatra.insta360air.service.setting.about_items.AboutItem;
import com.melsatra.insta360air.service.setting.about_items.AboutItem_app_version;
import com.melsatra.insta360air.service.setting.about_items.AboutItem_contact;
import com.melsatra.insta360air.service.setting.about_items.AboutItem_firmware;
import com.melsatra.insta360air.service.setting.about_items.AboutItem_purchase;
import com.melsatra.insta360air.service.setting.about_items.AboutItem_serial;

import java.util.ArrayList;
import java.util.List;

public class AboutConfig {
    private List<AboutItem> items;
    private static final AboutConfig instance = new AboutConfig();

    public static AboutConfig getInstance() {
        return instance;
    }

    private AboutConfig(){
        items = new ArrayList<>();
        init();
    }

    private void init(){
        // The order added here is the order callers get back from getItems.
        items.add(new AboutItem_serial());
        items.add(new AboutItem_firmware());
        items.add(new AboutItem_app_version());
        items.add(new AboutItem_purchase());
        items.add(new AboutItem_contact());
    }

    /**
     * Returns the internal list itself, not a copy, so a caller that changes it changes it for
     * every later caller.
     */
    public List<AboutItem> getItems(){
        return items;
    }

}
