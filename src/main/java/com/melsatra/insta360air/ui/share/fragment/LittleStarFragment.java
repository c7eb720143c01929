/*
 * Shows the preview through the little-star projection and drives it with a gesture controller
 * bound to the model's camera and layer 0, with both horizontal and vertical dragging enabled from
 * creation.
 */
package com.melsatra.insta360air.ui.share.fragment;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

public class LittleStarFragment extends BasicPreviewFragment {

    @Override
    protected IRenderEffectStrategy getRenderEffectStrategy() {
        return new LittleStarStrategy();
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = new GestureController(getActivity(), mRenderer.getRenderModel().getCamera());
        gestureController.setEnabled(true);
        gestureController.setVerticalEnabled(true);
        gestureController.setHorizontalEnabled(true);
        gestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        return gestureController;
    }

}
