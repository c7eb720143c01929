/*
 * Holds one settings group: a string resource id for its title and an ordered list of items,
 * counted as one title row plus the items.
 */
package com.melsatra.insta360air.service.setting;

import com.melsatra.insta360air.service.setting.setting_items.SettingItem;
import com.melsatra.insta360air.util.StrKit;

import java.util.ArrayList;
import java.util.List;

public class SettingGroup {
    private String name;
    private List<SettingItem> items;
    private Integer nameKey;

    public SettingGroup(Integer nameKey) {
        items = new ArrayList<>();
        this.nameKey = nameKey;
    }

    public String getName() {
        // The title is looked up from the resource id on each call rather than stored.
        return StrKit.getString(nameKey.intValue());
    }

    // The group title occupies one row in addition to its items
    public int getCount(){
        return items.size() + 1;
    }

    public void addItem(SettingItem item){
        items.add(item);
    }

    /**
     * The index is zero-based over the items only; the title row is not part of it.
     */
    public SettingItem getItem(int position) {
        return items.get(position);
    }

    public boolean hasUpdate(){
        for (SettingItem settingItem : items){
            if (settingItem.hasUpdate()) return true;
        }
        return false;
    }

}
