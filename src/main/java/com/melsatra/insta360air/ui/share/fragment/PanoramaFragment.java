/*
 * Makes the preview use a flat, non-spherical model, and returns null where other previews create
 * a gesture controller.
 */
package com.melsatra.insta360air.ui.share.fragment;

import com.melsatra.insta360.sdk.render.controller.GestureController;

public class PanoramaFragment extends BasicPreviewFragment {

    @Override
    protected boolean needSpherical() {
        return false;
    }

    @Override
    protected GestureController createGestureController() {
        return null;
    }
}
