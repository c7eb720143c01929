/*
 * Settings row for the photo share quality option backed by selection item 18. The value text
 * comes from that item, and a tap opens the selection screen for the same id.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem_image_share_quality;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.ui.setting.SettingSelectionActivity;
import com.melsatra.insta360air.util.StrKit;

/**
 * 图片分享清晰度
 */
public class Item_image_share_quality extends SettingItem {

    public Item_image_share_quality() {
        id = 34;
        type = 1;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.photo_quality);
    }

    @Override
    public String getValueText() {
        // The cast requires selection id 18 to resolve to this selection class, and doAction must
        // pass that same id.
        SelectionItem_image_share_quality item = (SelectionItem_image_share_quality) SelectionItem
                .getInstanceForId(18);
        return item.getSelectedOptionDisplayText();
    }

    @Override
    public void doAction(SettingFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SettingSelectionActivity.class);
        // This extra selects which selection item SettingSelectionActivity edits; the 18 here
        // pairs with the one read in getValueText.
        intent.putExtra("selectionId", 18);
        fragment.getActivity().startActivity(intent);
    }
}
