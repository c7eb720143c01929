/*
 * Lets the user choose between internal and secondary storage for saving, with the choice kept as
 * INTERNAL_STORAGE or EXTERNAL_STORAGE under SETTING_STORAGE_LOCATION. Labels show live free and
 * total space in GB, and the external option is disabled when secondary storage is absent.
 * Switching to internal takes effect at once, while switching to external first asks for
 * confirmation in a dialog; both paths save the value, post refresh and storage-changed events,
 * then update selectedOption. Building the item also records an analytics count of the stored
 * location whenever secondary storage is present.
 */
package com.melsatra.insta360air.service.setting.selection_items;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.AirSettingStorageChangedEvent;
import com.melsatra.insta360air.event.RefreshSubSettingsEvent;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SelectionItem_storage_location extends SelectionItem {

    public static final String INTERNAL_STORAGE = "INTERNAL_STORAGE";
    public static final String EXTERNAL_STORAGE = "EXTERNAL_STORAGE";

    public SelectionItem_storage_location() {
        id = Ids.storage_location;
        // The count is sent only when secondary storage exists; params carries storageLocation
        // only if the stored value is one of the two constants, and is otherwise empty.
        if (SystemUtils.isSecondaryStorageAvailable()) {
            Map<String, String> params = new HashMap<>();
            if (AppValue.get("SETTING_STORAGE_LOCATION") != null && AppValue.get("SETTING_STORAGE_LOCATION").equals(INTERNAL_STORAGE)) {
                params.put("storageLocation",INTERNAL_STORAGE);
            } else if (AppValue.get("SETTING_STORAGE_LOCATION") != null && AppValue.get("SETTING_STORAGE_LOCATION").equals(EXTERNAL_STORAGE)){
                params.put("storageLocation",EXTERNAL_STORAGE);
            }
            ARVAnalytics.count((AirApplication) Singleton.get(AirApplication.class), AnalyticsEvent.STORAGE_PAGE_CHECK_EXTERNAL_STORAGE,params);
        }
    }

    @Override
    protected void initOptions(List<Object> options) {
        // Order matters: initSelectedOption falls back to the last entry, EXTERNAL_STORAGE.
        options.add(INTERNAL_STORAGE);
        options.add(EXTERNAL_STORAGE);
    }

    @Override
    public String getTitle() {
        return StrKit.getString(R.string.storage_location_to);
    }

    @Override
    public String getDisplayValue(Object object) {
        String displayValue = null;
        switch (object.toString()) {
            case INTERNAL_STORAGE:
                // The two format arguments are the available and total primary storage, both
                // converted to GB.
                displayValue = StrKit.getString(R.string.internal_storage_item_title,
                        SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageAvailableSize(), SystemUtils.StorageUnit.GB),
                        SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageTotalSize(), SystemUtils.StorageUnit.GB));
                break;
            case EXTERNAL_STORAGE:
                // When secondary storage is not available, the external label drops the sizes and
                // shows a separate text instead.
                if (!SystemUtils.isSecondaryStorageAvailable()) {
                    displayValue = StrKit.getString(R.string.external_storage_missing_item_title);
                } else {
                    displayValue = StrKit.getString(R.string.external_storage_item_title,
                            SystemUtils.convertStorageUnit(SystemUtils.getSecondaryStorageAvailableSize(), SystemUtils.StorageUnit.GB),
                            SystemUtils.convertStorageUnit(SystemUtils.getSecondaryStorageTotalSize(), SystemUtils.StorageUnit.GB));
                }
                break;
        }
        return displayValue;
    }

    @Override
    public boolean isEnabled(Object option) {
        boolean enable = true;
        switch (option.toString()) {
            case INTERNAL_STORAGE:
                break;
            case EXTERNAL_STORAGE:
                // Only the external option can be disabled; internal always stays enabled.
                if (!SystemUtils.isSecondaryStorageAvailable()) {
                    enable = false;
                }
                break;
        }
        return enable;
    }

    @Override
    public String getSubDisplayValue(Object option) {
        // Unknown options return null here, unlike the base class default of an empty string.
        String displayValue = null;
        switch (option.toString()) {
            case INTERNAL_STORAGE:
                displayValue = StrKit.getString(R.string.internal_storage_item_text);
                break;
            case EXTERNAL_STORAGE:
                displayValue = StrKit.getString(R.string.external_storage_item_text);
                break;
        }
        return displayValue;
    }

    public String getSelectedOptionDisplayText() {
        // Any value other than INTERNAL_STORAGE, including no stored value, is shown as
        // external.
        return INTERNAL_STORAGE.equals(AppValue.get("SETTING_STORAGE_LOCATION")) ? StrKit.getString(R.string.internal_storage) : StrKit.getString(R.string.external_storage);
    }

    @Override
    protected Object initSelectedOption() {
        // The stored string is compared with equals, so a null or unrecognised value matches
        // nothing and the last option, EXTERNAL_STORAGE, is chosen.
        String selectedLocation = AppValue.get("SETTING_STORAGE_LOCATION");
        for (Object location : options) {
            if (location.equals(selectedLocation)) {
                return location;
            }
        }
        return options.get(options.size() - 1);
    }

    @Override
    public void onOptionSelected(final Object option) {
        // The check compares against the saved value rather than selectedOption, so picking the
        // stored location again does nothing and shows no dialog.
        if (!option.toString().equals(AppValue.get("SETTING_STORAGE_LOCATION"))) {
            if (option.toString().equals(INTERNAL_STORAGE)) {
                ARVAnalytics.count((Application) Singleton.get(AirApplication.class), AnalyticsEvent.STORAGE_PAGE_SELECT_INTERNAL_STORAGE);
                AppValue.set("SETTING_STORAGE_LOCATION", INTERNAL_STORAGE);

                // 切换存储位置,刷新总设置列表;
                EventBus.getDefault().post(new RefreshSubSettingsEvent());

                // 做触发请求
                EventBus.getDefault().post(new AirSettingStorageChangedEvent(-105));
                super.onOptionSelected(option);
            } else {
                // External needs confirmation; until the user confirms, neither the saved value
                // nor selectedOption changes.
                showDialog(option);
            }
        }
    }

    private void showDialog(final Object option) {
        CommonConfirmDialog dialog = new CommonConfirmDialog();
        dialog.configureDialog(StrKit.getString(R.string.sdcard_rw_speed_low_title),
                StrKit.getString(R.string.sdcard_rw_speed_low_text),
                StrKit.getString(R.string.sure),
                StrKit.getString(R.string.cancel),
                R.mipmap.all_ic_problem);

        dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                AppValue.set("SETTING_STORAGE_LOCATION", EXTERNAL_STORAGE);
                ARVAnalytics.count((Application) Singleton.get(AirApplication.class), AnalyticsEvent.STORAGE_PAGE_SELECT_EXTERNAL_STORAGE);

                // 切换存储位置,刷新总设置列表;
                EventBus.getDefault().post(new RefreshSubSettingsEvent());

                // 做触发请求
                EventBus.getDefault().post(new AirSettingStorageChangedEvent(-105));
                // The qualified super calls SelectionItem's version, which only assigns
                // selectedOption; calling this class's override instead would compare against the
                // value just saved and return without updating anything.
                SelectionItem_storage_location.super.onOptionSelected(option);
            }

            // Cancelling leaves everything as it was, so the previously chosen option stays
            // selected.
            @Override
            public void onCommonConfirmDialogCancel() {

            }
        });
        ActivityStack activityStack = Singleton.get(ActivityStack.class);
        Activity cameraControlActivity = activityStack.getTopActivity();
        // The top activity must be a FragmentActivity, or this cast throws ClassCastException.
        dialog.show(((FragmentActivity) cameraControlActivity).getSupportFragmentManager());
    }
}
