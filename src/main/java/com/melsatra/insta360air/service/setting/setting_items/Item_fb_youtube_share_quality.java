/*
 * Settings row for a share quality option backed by selection item 17. The value text is read from
 * that selection item, and a tap opens the shared selection screen with the same id.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem_fb_youtube_share_quality;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.ui.setting.SettingSelectionActivity;
import com.melsatra.insta360air.util.StrKit;

/**
 * FB_YOUTUBE分享清晰度
 */
public class Item_fb_youtube_share_quality extends SettingItem {

    public Item_fb_youtube_share_quality() {
        id = 33;
        type = 1;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.fb_quality);
    }

    @Override
    public String getValueText() {
        // The cast requires selection id 17 to resolve to this selection class; doAction passes
        // the same id so the screen edits the value shown here.
        SelectionItem_fb_youtube_share_quality item = (SelectionItem_fb_youtube_share_quality) SelectionItem
                .getInstanceForId(17);
        return item.getSelectedOptionDisplayText();
    }

    @Override
    public void doAction(SettingFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SettingSelectionActivity.class);
        // The "selectionId" extra tells SettingSelectionActivity which selection item to edit; it
        // must match the id read in getValueText.
        intent.putExtra("selectionId", 17);
        fragment.getActivity().startActivity(intent);
    }
}
