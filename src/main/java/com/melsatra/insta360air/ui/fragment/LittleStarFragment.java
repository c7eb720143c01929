/*
 * Preview fragment that renders with the little-star strategy; resetting settings restores the
 * gyro, logo, filter, purple-removal and anti-shake defaults in that order.
 */
package com.melsatra.insta360air.ui.fragment;

import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

/**
 * 小行星模式
 */
public class LittleStarFragment extends BasicPreviewFragment {

    @Override
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new LittleStarStrategy();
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
