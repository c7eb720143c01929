package com.melsatra.insta360.sdk.render.renderer.screen;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The VR screen: the scene once for each eye, side by side, or once over the whole surface while
 * it is set to single.
 */
public class DoubleScreen extends BaseScreen {

    /**
     * Volatile because setSingle may run on a thread other than the one that reads the layers
     * while drawing.
     */
    private volatile boolean single;

    public DoubleScreen(boolean single) {
        this.single = single;
    }

    public boolean isSingle() {
        return single;
    }

    /**
     * Switching tells the listener, since the view limits depend on the screen type.
     */
    public void setSingle(boolean single) {
        // The listener is told only on a real change, not when the value is set again.
        if (this.single != single) {
            this.single = single;
            notifyScreenChanged();
        }
    }

    /**
     * Runs the switch as a GL-thread task, so it falls between frames and the listener hears it on
     * that thread.
     */
    public void setSingleOnGLThread(final boolean single, Insta360PanoRenderer renderer) {
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                setSingle(single);
            }
        });
    }

    @Override
    public int getScreenType() {
        // In single mode the screen reports the normal type, so the normal view's limits apply.
        return single ? SCREEN_TYPE_NORMAL : SCREEN_TYPE_VR;
    }

    @Override
    public List<RenderLayer> getLayers() {
        if (single) {
            return super.getLayers();
        }
        List<RenderLayer> layers = new ArrayList<>();
        // The right eye takes the odd pixel: a width of 1081 gives 540 and 541, so every column is
        // covered.
        int half = width / 2;
        layers.add(new RenderLayer(0, 0, half, height));
        layers.add(new RenderLayer(half, 0, width - half, height));
        return layers;
    }
}
