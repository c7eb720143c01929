/*
 * Defines the photo share quality setting with two options, low then high, saved as a list index
 * under SETTING_PHOTO_SHARE_QUALITY. Building the item restores the saved index, and
 * getSelectedQuality maps the current option to a number: 80 for low and 100 for high.
 */
package com.melsatra.insta360air.service.setting.selection_items;

import android.text.TextUtils;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.util.StrKit;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectionItem_image_share_quality extends SelectionItem {

    public static final String QUALITY_LOW = "QUALITY_LOW";
    public static final String QUALITY_HIGH = "QUALITY_HIGH";

    public SelectionItem_image_share_quality() {
        id = Ids.image_share_quality;
    }

    @Override
    protected void initOptions(List<Object> options) {
        options.add(QUALITY_LOW);
        options.add(QUALITY_HIGH);
    }

    @Override
    public String getTitle() {
        return StrKit.getString(R.string.photo_quality);
    }

    @Override
    public String getDisplayValue(Object object) {
        String displayValue = null;
        // Unknown strings leave the result null.
        switch (object.toString()) {
            case QUALITY_LOW:
                displayValue = StrKit.getString(R.string.low_flow);
                break;
            case QUALITY_HIGH:
                displayValue = StrKit.getString(R.string.high_quality);
                break;
        }
        return displayValue;
    }

    public String getSelectedOptionDisplayText() {
        return getDisplayValue(selectedOption);
    }

    @Override
    protected Object initSelectedOption() {
        Integer selectedQualityIndex = AppValue.getAsInt("SETTING_PHOTO_SHARE_QUALITY");
        // No saved index, or an index of 2 or more, falls back to the last option, QUALITY_HIGH.
        if (selectedQualityIndex == null || selectedQualityIndex >= options.size()) {
            return options.get(options.size() - 1);
        }
        return options.get(selectedQualityIndex);
    }

    public int getSelectedQuality() {
        Object qualityOption = selectedOption;
        // Starts at the low value of 80, so any option other than the two constants also yields
        // 80.
        int quality = 80;
        if (TextUtils.equals((String) qualityOption, SelectionItem_image_share_quality.QUALITY_LOW)) {
            quality = 80;
        } else if (TextUtils.equals((String) qualityOption, SelectionItem_image_share_quality.QUALITY_HIGH)) {
            quality = 100;
        }
        return  quality;
    }

    @Override
    public void onOptionSelected(Object option) {
        // selectedOption is updated before the refresh event goes out, and the index is saved
        // afterwards; for example, QUALITY_LOW stores "0".
        super.onOptionSelected(option);
        EventBus.getDefault().post(new RefreshSettingsEvent());
        AppValue.set("SETTING_PHOTO_SHARE_QUALITY", String.valueOf(options.indexOf(option)));
    }
}
