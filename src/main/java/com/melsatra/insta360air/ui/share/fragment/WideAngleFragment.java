/*
 * Sets up the preview on a spherical model with a gesture controller on the whole render model.
 * The controller allows horizontal but not vertical dragging and has trace mode turned off.
 */
package com.melsatra.insta360air.ui.share.fragment;

import com.melsatra.insta360.sdk.render.controller.GestureController;

public class WideAngleFragment extends BasicPreviewFragment {

    @Override
    protected boolean needSpherical() {
        return true;
    }

    @Override
    protected GestureController createGestureController() {
        GestureController controller = new GestureController(getActivity(), null);
        controller.setEnabled(true);
        controller.setVerticalEnabled(false);
        controller.setHorizontalEnabled(true);
        controller.setHolders(mRenderer.getRenderModel());
        controller.setTraceMode(false);
        return controller;
    }
}
