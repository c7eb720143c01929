/*
 * Settings row that shows the current language name and opens the selection screen for selection
 * item 16.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.ui.setting.SettingSelectionActivity;
import com.melsatra.insta360air.util.StrKit;

/**
 * 语言
 */
public class Item_language extends SettingItem {

    public Item_language() {
        id = 32;
        type = 1;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.language);
    }

    @Override
    public String getValueText() {
        // Unlike the share quality rows, the value text comes from the language manager and not
        // from selection item 16.
        return AirLanguageManager.getInstance().getCurrentLanguage();
    }

    @Override
    public void doAction(SettingFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SettingSelectionActivity.class);
        // The extra tells SettingSelectionActivity to edit selection item 16.
        intent.putExtra("selectionId", 16);
        fragment.getActivity().startActivity(intent);
    }
}
