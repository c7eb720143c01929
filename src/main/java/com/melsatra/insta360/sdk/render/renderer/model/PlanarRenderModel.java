/*
 * Base class for the flat models. It keeps the plane's width and height, builds the orthographic
 * camera in one of three ways and owns a StickerManager. When the pre or post matrix changes, it
 * forwards the matrix to every sticker in the last layer and marks their UVs dirty so they follow
 * the new rotation.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.util.CameraFactory;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.AdaptiveOrthographicCamera;
import org.rajawali3d.math.Matrix4;

public abstract class PlanarRenderModel extends RenderModel {

    /**
     * The width is twice the given height.
     */
    public PlanarRenderModel(String textureViewID, float v) {
        super(textureViewID, 1);
        height = v;
        width = height * 2;
        // The camera gets truncated sizes: v = 2.5 gives width 5 and a 5 by 2 camera.
        camera = CameraFactory.createCamera(textureViewID, (int) width, (int) height);

        stickerManager = new StickerManager(this);
    }

    /**
     * Camera built from the given view bounds.
     */
    public PlanarRenderModel(String textureViewID, float maxWidth, float maxDegree, double left, double top, double right, double bottom) {
        super(textureViewID, 1);
        width = maxWidth;
        height = maxDegree;
        camera = CameraFactory.createViewportCamera(textureViewID, left, top, bottom, right);
        stickerManager = new StickerManager(this);
    }

    /**
     * Camera built from the given view size.
     */
    public PlanarRenderModel(String textureViewID, float maxWidth, float maxDegree, int viewX, int viewY) {
        super(textureViewID, 1);
        width = maxWidth;
        height = maxDegree;
        // The camera follows the view size, independent of the plane's width and height.
        camera = CameraFactory.createCamera(textureViewID, viewX, viewY);

        stickerManager = new StickerManager(this);
    }

    /**
     * These initializers run after super(...) and before each constructor body, which then sets
     * the real size.
     */
    protected float height = 0;
    protected float width = 0;

    @Override
    public boolean typeEquals(RenderModel model) {
        // Two models match only on the same runtime class and exactly equal float sizes; model
        // must not be null, since getClass is called on it.
        if (this.getClass().equals(model.getClass())) {
            PlanarRenderModel planarModel = (PlanarRenderModel) model;
            if (this.width == planarModel.width && this.height == planarModel.height)
                return true;
        }
        return false;
    }

    /**
     * Requires the camera to be an AdaptiveOrthographicCamera; otherwise the cast throws
     * ClassCastException.
     */
    public void setCameraAutoAdaptive(boolean autoAdaptive) {
        ((AdaptiveOrthographicCamera) camera).setAutoAdaptive(autoAdaptive);
    }

    private StickerManager stickerManager;

    @Override
    public void setPostMatrix(Matrix4 rotation){
        super.setPostMatrix(rotation);
        // Stickers are looked up in the last layer only, so layers must hold at least one group.
        Object3D group = layers.get(layers.size() - 1);
        int count = group.getNumChildren();
        for (int i = 0; i < count; i++) {
            Object3D o = group.getChildAt(i);
            if (o instanceof ISticker) {
                ((ISticker)o).setPostMatrix(rotation);
                ((ISticker)o).setUVsDirty(true);
            }
        }
    }


    @Override
    public void setPreMatrix(Matrix4 rotation) {
        super.setPreMatrix(rotation);
        Object3D group = layers.get(layers.size() - 1);
        int count = group.getNumChildren();
        for (int i = 0; i < count; i++) {
            Object3D o = group.getChildAt(i);
            if (o instanceof ISticker) {
                ((ISticker)o).setPreMatrix(rotation);
                ((ISticker)o).setUVsDirty(true);
            }
        }
    }

    @Override
    public StickerManager getStickerManager(){
        return stickerManager;
    }
}
