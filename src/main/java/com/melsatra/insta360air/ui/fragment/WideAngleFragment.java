/*
 * Preview fragment that keeps the base gesture controller but disables vertical gestures, and
 * resets gyro, logo, filter, purple-removal and anti-shake settings to their defaults.
 */
package com.melsatra.insta360air.ui.fragment;

import com.melsatra.insta360.sdk.render.controller.GestureController;

public class WideAngleFragment extends BasicPreviewFragment {

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        gestureController.setVerticalEnabled(false);
        return gestureController;
    }

    @Override
    protected void resetSettings() {
        setGyroAutoDefault();
        setGyroManualDefault();
        setLogoDefault();
        setStyleFilterDefault();
        setBeautyFilterDefault();
        setRemovePurpleDefault();
        setAntishakeDefault();
    }

}
