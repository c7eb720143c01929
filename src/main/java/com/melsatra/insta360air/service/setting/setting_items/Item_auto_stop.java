/*
 * A switch row whose checked state is nothing more than whether the stored "SETTING_AUTO_STOP"
 * value is non-empty. Switching it on writes the value at once and counts an analytics event.
 * Switching it off is held back behind a confirmation dialog. Confirming removes the value and
 * counts the closing event. Cancelling writes the value again and asks the settings list to
 * redraw.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;

import org.greenrobot.eventbus.EventBus;

public class Item_auto_stop extends SettingItem {

    public Item_auto_stop() {
        id = 16;
        type = 2;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.pause_long_video);
    }

    @Override
    public boolean isChecked() {
        return AppValue.notEmpty("SETTING_AUTO_STOP");
    }

    @Override
    public void setChecked(CompoundButton buttonView, boolean isChecked) {
        // Comparing with the stored state first means a redraw that reports the same state neither
        // writes the value again nor counts analytics twice.
        boolean isCheckedOriginal = this.isChecked();
        if (isChecked == isCheckedOriginal)
            return;
        if (isChecked) {
            AppValue.setNotEmpty("SETTING_AUTO_STOP");
            AirApplication application = Singleton.get(AirApplication.class);
            ARVAnalytics.count(application, AnalyticsEvent.SETTING_PAGE_OPEN15_MIN_LIMIT);
        } else {
            // The stored value stays in place while the dialog is open, so isChecked keeps
            // returning true until the user confirms.
            showDialog(buttonView);
        }
    }

    private void showDialog(final CompoundButton buttonView) {
        CommonConfirmDialog dialog = new CommonConfirmDialog();
        dialog.configureDialog(StrKit.getString(R.string.time_stop_desc), "");
        dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                AppValue.remove("SETTING_AUTO_STOP");
                AirApplication application = Singleton.get(AirApplication.class);
                ARVAnalytics.count(application, AnalyticsEvent.SETTING_PAGE_CLOSE15_MIN_LIMIT);
            }

            @Override
            public void onCommonConfirmDialogCancel() {
                // The user has already flipped the switch off, so cancelling re-stores the value
                // and posts RefreshSettingsEvent to draw the switch as on again.
                AppValue.setNotEmpty("SETTING_AUTO_STOP");
                EventBus.getDefault().post(new RefreshSettingsEvent());
            }
        });

        // The dialog is shown on the activity at the top of the activity stack, not the button's
        // context. The cast requires that activity to be a FragmentActivity.
        ActivityStack activityStack = Singleton.get(ActivityStack.class);
        Activity activity = activityStack.getTopActivity();
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager());
    }

    @Override
    public void doAction(SettingFragment fragment) {

    }
}
