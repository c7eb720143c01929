/*
 * Reads the system auto-rotate setting and offers a confirm dialog whose confirm button opens the
 * system display settings. The two methods are independent, and the held activity supplies the
 * content resolver, strings and fragment manager.
 */
package com.melsatra.insta360air.ui.base;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;

public class ScreenAutoRotateCheck {
    private FragmentActivity activity;

    public ScreenAutoRotateCheck(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 获取屏幕自动旋转是否开启
     */
    public boolean isAutoRotateON() {
        boolean autoRotate = false;
        // Stays 0 when the setting is missing, so a missing setting reads as auto-rotate off.
        int screenchange = 0;
        try {
            screenchange = Settings.System.getInt(
                    activity.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Any nonzero value counts as on, not just 1.
        if (screenchange != 0) {
            autoRotate = true;
        }
        return autoRotate;
    }

    /**
     * 显示设置提示框
     */
    public void showTip() {
        CommonConfirmDialog dialog = new CommonConfirmDialog();
        // Passes the tip message, an empty second string, the confirm and cancel labels, and an
        // icon.
        dialog.configureDialog(activity.getString(R.string.tip_screen_reverse), "", activity.getString(R.string.sure)
                , activity.getString(R.string.cancel), R.mipmap.all_ic_problem);
        dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogCancel() {
            }

            @Override
            public void onCommonConfirmDialogConfirm() {
                //通过隐式意图调用系统设置的页面
                Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                // Starts the settings screen from the held activity, so the activity must still be
                // alive when confirm is tapped.
                activity.startActivity(intent);
            }
        });
        dialog.show(activity.getSupportFragmentManager());
    }
}
