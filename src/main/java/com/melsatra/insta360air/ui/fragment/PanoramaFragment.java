/*
 * Flat panorama preview: gestures are disabled, no spherical model is requested, and resetting
 * restores the gyro, logo, filter, purple-removal and anti-shake defaults in order.
 */
package com.melsatra.insta360air.ui.fragment;

public class PanoramaFragment extends BasicPreviewFragment {

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

    @Override
    protected boolean needSpherical() {
        return false;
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
