package com.melsatra.insta360.sdk.render.renderer.screen;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.List;

import org.rajawali3d.renderer.RenderTarget;
import org.rajawali3d.scene.RajawaliScene;

/**
 * The main model over the whole surface, and a second model (a flat strip of the same picture)
 * in a thumbnail rectangle on top of it. The rectangle comes from the callback whenever the size
 * changes.
 */
public class ThumbnailScreen extends BaseScreen {

    public static final String THUMBNAIL_TAG = "thumbnail";

    /**
     * Gives the thumbnail rectangle for a surface size; either method may return null.
     */
    public abstract static class OnCustomLayersCallback {
        public BaseScreen.RenderLayer createThumbLayer(int viewPortWidth, int viewPortHeight) {
            return null;
        }

        public com.melsatra.insta360.sdk.render.renderer.layer.RenderLayer createRenderLayers(
                String tag, double viewPortWidth, double viewPortHeight) {
            return null;
        }
    }

    private OnCustomLayersCallback callback;
    private RenderModel mainHolder;
    private RenderModel thumbHolder;
    private BaseScreen.RenderLayer thumbRect;
    private com.melsatra.insta360.sdk.render.renderer.layer.RenderLayer thumbLayer;

    public void setOnCustomLayersCallback(OnCustomLayersCallback callback) {
        this.callback = callback;
    }

    public void setThumbHolder(RenderModel thumbHolder) {
        this.thumbHolder = thumbHolder;
    }

    public void setHolders(RenderModel mainHolder, RenderModel thumbHolder) {
        this.mainHolder = mainHolder;
        this.thumbHolder = thumbHolder;
    }

    @Override
    public int getScreenType() {
        return SCREEN_TYPE_NORMAL;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Both are reset first, so a callback that now returns null takes the old thumbnail away.
        thumbRect = null;
        thumbLayer = null;
        // A layer object from the callback wins. The plain rectangle is asked for only when there
        // is no layer object. Without a callback there is no thumbnail.
        if (callback != null) {
            thumbLayer = callback.createRenderLayers(THUMBNAIL_TAG, width, height);
            if (thumbLayer == null) {
                thumbRect = callback.createThumbLayer(width, height);
            }
        }
    }

    /**
     * The thumbnail rectangle, or null when there is none or it is hidden.
     */
    public BaseScreen.RenderLayer getThumbRect() {
        // The layer is read on every call, so its moves and visibility take effect without a size
        // change. The casts cut off fractions: 10.7 becomes 10.
        if (thumbLayer != null) {
            if (!thumbLayer.isVisible()) {
                return null;
            }
            return new BaseScreen.RenderLayer((int) thumbLayer.getScreenX(), (int) thumbLayer.getScreenY(),
                    (int) thumbLayer.getWidth(), (int) thumbLayer.getHeight());
        }
        return thumbRect;
    }

    @Override
    public List<BaseScreen.RenderLayer> getLayers() {
        List<BaseScreen.RenderLayer> layers = super.getLayers();
        BaseScreen.RenderLayer thumb = getThumbRect();
        // Without a thumb holder the thumbnail gets no layer, since there would be nothing to draw
        // in it.
        if (thumb != null && thumbHolder != null) {
            layers.add(thumb);
        }
        return layers;
    }

    /**
     * The main layer shows only the main model and the thumbnail only the thumbnail model.
     */
    @Override
    public void render(BasePanoRenderer renderer, RajawaliScene scene, RenderTarget target,
                       long ellapsedTime, double deltaTime) {
        List<BaseScreen.RenderLayer> layers = getLayers();
        // Falls back to the renderer's own model when no main holder was set.
        RenderModel main = mainHolder != null ? mainHolder : renderer.getRenderModel();
        // A thumb holder kept out of the scene's drawing is shown here, in its own layer only.
        boolean thumbDrawElement = thumbHolder == null || thumbHolder.needDrawElement();
        for (int i = 0; i < layers.size(); i++) {
            // Only the first layer shows the main model. Every later layer shows the thumbnail
            // model.
            boolean isThumb = i > 0;
            if (main != null) {
                main.setVisible(!isThumb);
            }
            if (thumbHolder != null) {
                thumbHolder.setVisible(isThumb);
                thumbHolder.setDrawElement(isThumb || thumbDrawElement);
            }
            viewport(layers.get(i));
            scene.render(ellapsedTime, deltaTime, target);
        }
        // The main model is made visible again after the loop so that other drawing still sees it.
        if (main != null) {
            main.setVisible(true);
        }
        if (thumbHolder != null) {
            // Puts back the flag read before the loop, so the override lasts for this frame only.
            thumbHolder.setDrawElement(thumbDrawElement);
        }
    }

    @Override
    public void release() {
        super.release();
        // Drops the models and the callback, so the screen keeps no references to them after
        // release.
        mainHolder = null;
        thumbHolder = null;
        callback = null;
    }
}
