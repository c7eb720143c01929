package com.melsatra.insta360.sdk.render.renderer.screen;

/**
 * The scene over the whole surface.
 */
public class SingleScreen extends BaseScreen {

    /**
     * Uses the base layout, one layer over the whole surface.
     */
    @Override
    public int getScreenType() {
        return SCREEN_TYPE_NORMAL;
    }
}
