/*
 * Base for sphere-shaped render models that owns a StickerManager bound to this model. It forwards
 * changes to the pre and post matrices to the sticker children of the model's top layer.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public abstract class SphericalRenderModel extends RenderModel {

    private StickerManager stickerManager;

    public SphericalRenderModel(String tag) {
        super(tag);
        // The manager is set in both constructors, so getStickerManager returns it from
        // construction on.
        stickerManager = new StickerManager(this);
    }

    public SphericalRenderModel(String tag, int renderIndex) {
        super(tag, renderIndex);
        stickerManager = new StickerManager(this);
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        super.setPreMatrix(preMatrix);
        // 前矩阵只应用于粘贴图
        Object3D composite = layers.get(layers.size() - 1);
        for (int i = 0, size = composite.getNumChildren(); i < size; i++) {
            Object3D child = composite.getChildAt(i);
            if (child instanceof ISticker) {
                ((ISticker) child).setPreMatrix(preMatrix);
                ((ISticker) child).setVerticesDirty(true);
            }
        }
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        super.setPostMatrix(postMatrix);
        // 后矩阵只应用于粘贴图
        Object3D composite = layers.get(layers.size() - 1);
        for (int i = 0, size = composite.getNumChildren(); i < size; i++) {
            Object3D child = composite.getChildAt(i);
            if (child instanceof ISticker) {
                ((ISticker) child).setPostMatrix(postMatrix);
                ((ISticker) child).setVerticesDirty(true);
            }
        }
    }

    @Override
    public StickerManager getStickerManager() {
        return stickerManager;
    }

    /**
     * Returns null here; SphericalStitchModel overrides it with a lookup on its sphere.
     */
    public synchronized Vector3 uvTo3DPosition(float u, float v) {
        return null;
    }
}
