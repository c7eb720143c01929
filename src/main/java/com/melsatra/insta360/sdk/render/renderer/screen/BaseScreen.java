package com.melsatra.insta360.sdk.render.renderer.screen;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

/**
 * Lays the scene out on the surface: which viewports it is drawn into, and its type, which the
 * render strategies read (0 for a normal view, 1 for the two-eye VR view).
 */
public abstract class BaseScreen {

    public static final int SCREEN_TYPE_NORMAL = 0;
    public static final int SCREEN_TYPE_VR = 1;

    public interface OnScreenChangedListener {
        void onChanged(int screenType);
    }

    /**
     * A rectangle of the surface in pixels, x and y from the top left corner.
     */
    public static class RenderLayer {
        private final int x;
        private final int y;
        private final int width;
        private final int height;

        public RenderLayer(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    protected int width;
    protected int height;
    protected OnScreenChangedListener screenChangedListener;

    public abstract int getScreenType();

    public void setOnScreenChangedListener(OnScreenChangedListener listener) {
        this.screenChangedListener = listener;
    }

    /**
     * Does nothing while no listener is set or after release.
     */
    protected void notifyScreenChanged() {
        if (screenChangedListener != null) {
            screenChangedListener.onChanged(getScreenType());
        }
    }

    /**
     * Only stores the size. Layers built from it are made fresh by the next getLayers call.
     */
    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The rectangles the scene is drawn into, in drawing order.
     */
    public List<RenderLayer> getLayers() {
        List<RenderLayer> layers = new ArrayList<>();
        // One layer over the whole surface. Subclasses add to it or replace it.
        layers.add(new RenderLayer(0, 0, width, height));
        return layers;
    }

    /**
     * Draws the scene into each layer; the first layer clears the target.
     */
    public void render(BasePanoRenderer renderer, RajawaliScene scene, RenderTarget target,
                       long ellapsedTime, double deltaTime) {
        // getLayers is asked on every frame, so a change in a subclass's layout shows from the
        // next frame on.
        for (RenderLayer layer : getLayers()) {
            viewport(layer);
            scene.render(ellapsedTime, deltaTime, target);
        }
    }

    /**
     * Turns a top-left rectangle into GL's bottom-left form. With a height of 1000, a layer at y
     * 100 and 300 high starts at GL y 600 (1000 - 100 - 300).
     */
    protected void viewport(RenderLayer layer) {
        // GL counts y from the bottom
        GLES20.glViewport(layer.getX(), height - layer.getY() - layer.getHeight(), layer.getWidth(), layer.getHeight());
    }

    /**
     * Drops the listener, so screen changes after this are told to no one.
     */
    public void release() {
        screenChangedListener = null;
    }
}
