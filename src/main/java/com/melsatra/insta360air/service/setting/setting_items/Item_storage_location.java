/*
 * Settings row that shows the current storage location choice and opens SettingSelectionActivity
 * to change it. Both the value text and the intent use selection id 0, which ties the row to one
 * SelectionItem.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem_storage_location;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.ui.setting.SettingSelectionActivity;
import com.melsatra.insta360air.util.StrKit;

public class Item_storage_location extends SettingItem {

    public Item_storage_location () {
        id = Ids.storage_location;
        type = TYPE_DEFAULT;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.storage_location);
    }

    @Override
    public String getValueText() {
        // The cast requires getInstanceForId(0) to return a SelectionItem_storage_location; any
        // other type throws ClassCastException here.
        SelectionItem_storage_location selectionItem = (SelectionItem_storage_location) SelectionItem.getInstanceForId(0);
        return selectionItem.getSelectedOptionDisplayText();
    }

    @Override
    public void doAction(SettingFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SettingSelectionActivity.class);
        // Must stay the same id as in getValueText, so the opened screen edits the option this row
        // displays.
        intent.putExtra("selectionId", 0);
        fragment.getActivity().startActivity(intent);
    }
}
