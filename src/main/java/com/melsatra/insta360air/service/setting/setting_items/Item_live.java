/*
 * Settings row for live streaming that is enabled only while the camera reports it is ready; a tap
 * opens the live start screen.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.ui.capture.LiveInstaStartActivity;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;

/**
 * 直播
 */
public class Item_live extends SettingItem {

    public Item_live() {
        id = 49;
        type = 1;
        // isEnabled below asks the camera on each call rather than returning this field.
        enabled = false;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.insta_live);
    }

    @Override
    public boolean isEnabled() {
        return AirCamera.getInstance().isReady();
    }

    @Override
    public void doAction(SettingFragment fragment) {
        // Readiness is checked again at tap time, so a tap on a row drawn while the camera was
        // ready does nothing if it no longer is.
        if (!isEnabled()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), LiveInstaStartActivity.class);
        fragment.getContext().startActivity(intent);
    }
}
