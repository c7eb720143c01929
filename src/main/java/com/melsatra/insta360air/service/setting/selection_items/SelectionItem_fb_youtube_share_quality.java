/*
 * Defines the Facebook/YouTube share quality setting with three string options ordered low,
 * middle, high. The chosen option is saved as its list index under
 * SETTING_FB_YOUTUBE_SHARE_QUALITY and restored from that index when the item is built.
 * getSelectedBitrate and getSelectedHeight turn the current option into encoding numbers and fall
 * back to the low values when nothing matches.
 */
package com.melsatra.insta360air.service.setting.selection_items;

import android.text.TextUtils;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.util.StrKit;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectionItem_fb_youtube_share_quality extends SelectionItem {

    public static final String QUALITY_LOW = "QUALITY_LOW";
    public static final String QUALITY_MIDDLE = "QUALITY_MIDDLE";
    public static final String QUALITY_HIGH = "QUALITY_HIGH";

    public SelectionItem_fb_youtube_share_quality() {
        id = Ids.fb_youtube_share_quality;
    }

    @Override
    protected void initOptions(List<Object> options) {
        options.add(QUALITY_LOW);
        options.add(QUALITY_MIDDLE);
        options.add(QUALITY_HIGH);
    }

    @Override
    public String getTitle() {
        return StrKit.getString(R.string.fb_quality);
    }

    @Override
    public String getDisplayValue(Object object) {
        String displayValue = null;
        // toString is called on the argument, so a null option throws; unknown strings fall
        // through and the method returns null.
        switch (object.toString()) {
            case QUALITY_LOW:
                displayValue = StrKit.getString(R.string.low_quality_value);
                break;
            case QUALITY_MIDDLE:
                displayValue = StrKit.getString(R.string.mid_quality_value);
                break;
            case QUALITY_HIGH:
                displayValue = StrKit.getString(R.string.high_quality_value);
                break;
        }
        return displayValue;
    }

    public String getSelectedOptionDisplayText() {
        return getDisplayValue(selectedOption);
    }

    @Override
    protected Object initSelectedOption() {
        Integer selectedQualityIndex = AppValue.getAsInt("SETTING_FB_YOUTUBE_SHARE_QUALITY");
        // A missing or too-large saved index selects the last option, QUALITY_HIGH; for example, a
        // saved 5 against 3 options gives QUALITY_HIGH.
        if (selectedQualityIndex == null || selectedQualityIndex >= options.size()) {
            return options.get(options.size() - 1);
        }
        return options.get(selectedQualityIndex);
    }

    @Override
    public void onOptionSelected(Object option) {
        // super runs first, so selectedOption already holds the new choice when the refresh event
        // is posted; the saved value is the option's position, e.g. QUALITY_MIDDLE stores "1".
        super.onOptionSelected(option);
        EventBus.getDefault().post(new RefreshSettingsEvent());
        AppValue.set("SETTING_FB_YOUTUBE_SHARE_QUALITY", String.valueOf(options.indexOf(option)));
    }

    public int getSelectedBitrate() {
        Object qualityOption = selectedOption;
        // Values are whole multiples of 1024*1024: low 6291456, middle 10485760, high 15728640;
        // any other option keeps the low value.
        int quality = 6 * 1024 * 1024;
        if (TextUtils.equals((String) qualityOption, SelectionItem_fb_youtube_share_quality.QUALITY_LOW)) {
            quality = 6 * 1024 * 1024;
        } else if (TextUtils.equals((String) qualityOption, SelectionItem_fb_youtube_share_quality.QUALITY_MIDDLE)) {
            quality = 10 * 1024 * 1024;
        } else if (TextUtils.equals((String) qualityOption, SelectionItem_fb_youtube_share_quality.QUALITY_HIGH)) {
            quality = 15 * 1024 * 1024;
        }
        return quality;
    }

    public int getSelectedHeight() {
        Object qualityOption = selectedOption;
        // Heights are 960, 1280 and 1504 for low, middle and high; unmatched options keep 960.
        int quality = 960;
        if (TextUtils.equals((String) qualityOption, SelectionItem_fb_youtube_share_quality.QUALITY_LOW)) {
            quality = 960;
        } else if (TextUtils.equals((String) qualityOption, SelectionItem_fb_youtube_share_quality.QUALITY_MIDDLE)) {
            quality = 1280;
        } else if (TextUtils.equals((String) qualityOption, SelectionItem_fb_youtube_share_quality.QUALITY_HIGH)) {
            quality = 1504;
        }
        return quality;
    }
}
