/*
 * Switch row for the reversed-portrait screen setting. It is shown as on only when the system
 * auto-rotate setting is on and a stored flag is set. Switching it on stores the flag and either
 * posts a reverse-portrait orientation event or shows a tip. Switching it off removes the flag and
 * posts a portrait event.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.CompoundButton;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.OnScreenOrientationChangeEvent;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class Item_screen_reverse extends SettingItem {

    public Item_screen_reverse() {
        // Type 2 is the switch kind of row, read by getType in the base class.
        this.id = 36;
        this.type = 2;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.screen_reverse);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // do nothing
    }

    @Override
    public boolean isChecked() {
        // Both conditions must hold, so with system auto-rotate off this reports false even when
        // the flag is stored.
        return SystemUtils.isSettingAutoRotateON() && AppValue.notEmpty("SETTING_SCREEN_REVERSE");
    }

    @Override
    public void setChecked(CompoundButton buttonView, boolean isChecked) {

        // Compares the switch's new state with the state derived from the setting, so a switch
        // that already matches posts no event.
        boolean checked = isChecked();

        // ignore
        if (isChecked == checked) {
            return;
        }

        if (isChecked) {
            AppValue.setNotEmpty("SETTING_SCREEN_REVERSE");

            // 系统选项开启状态
            if (SystemUtils.isSettingAutoRotateON()) {
                EventBus.getDefault().post(new OnScreenOrientationChangeEvent(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT));
            } else {
                // With auto-rotate off the flag is still stored but no orientation event is
                // posted. A tip appears only if the top activity is MainActivity; otherwise
                // nothing visible happens.
                Activity activity = Singleton.get(ActivityStack.class).getTopActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showScreenReverseTip();
                }
            }
        } else {
            AppValue.remove("SETTING_SCREEN_REVERSE");
            // Turning off always posts portrait, even if auto-rotate was off and no reverse event
            // was ever sent.
            EventBus.getDefault().post(new OnScreenOrientationChangeEvent(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        }
    }

}
