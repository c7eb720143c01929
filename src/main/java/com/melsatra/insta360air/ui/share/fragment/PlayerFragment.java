/*
 * Sets up the preview with a fish-eye effect and an enabled gesture controller that holds the
 * whole render model. The controller's trace, zoom and axis settings are left at their defaults.
 */
package com.melsatra.insta360air.ui.share.fragment;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

public class PlayerFragment extends BasicPreviewFragment {

    @Override
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new FishEyeStrategy();
    }

    @Override
    protected GestureController createGestureController() {
        GestureController controller = new GestureController(getActivity(), null);
        controller.setEnabled(true);
        controller.setHolders(mRenderer.getRenderModel());
        return controller;
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void applySourceFile() {
    }
}
