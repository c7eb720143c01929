package org.rajawali3d;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;

/**
 * Object3D whose vertices and texture coordinates are rebuilt on the render thread before the
 * next draw once they are marked dirty. It also keeps the view-projection matrix of its last
 * draw, so screen points can be turned into rays later.
 */
public class UpdatableObject3D extends Object3D {

    protected final Matrix4 mVPMatrix = new Matrix4();
    private volatile boolean mVerticesDirty;
    private volatile boolean mUVsDirty;
    private int mZIndex;

    public UpdatableObject3D() {
        super();
    }

    public UpdatableObject3D(String name) {
        super(name);
    }

    public void setVerticesDirty(boolean verticesDirty) {
        mVerticesDirty = verticesDirty;
    }

    public void setUVsDirty(boolean uvsDirty) {
        mUVsDirty = uvsDirty;
    }

    /**
     * Order among overlapping objects that take touches: a higher index is on top.
     */
    public int getZIndex() {
        return mZIndex;
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    public boolean isVerticesDirty() {
        return mVerticesDirty;
    }

    public boolean isUVsDirty() {
        return mUVsDirty;
    }

    /**
     * Rebuilds the vertex buffer; called on the render thread.
     */
    protected void updateVertices() {
    }

    /**
     * Rebuilds the texture coordinate buffer; called on the render thread.
     */
    protected void updateUVs() {
    }

    /**
     * Runs the pending rebuilds; the flags are cleared first, so a rebuild may mark them again.
     */
    public void applyDirtyState() {
        if (mVerticesDirty) {
            mVerticesDirty = false;
            updateVertices();
        }
        if (mUVsDirty) {
            mUVsDirty = false;
            updateUVs();
        }
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix,
                       Matrix4 parentMatrix, Material sceneMaterial) {
        if (vpMatrix != null) {
            mVPMatrix.setAll(vpMatrix);
        }
        applyDirtyState();
        super.render(camera, vpMatrix, projMatrix, vMatrix, parentMatrix, sceneMaterial);
    }
}
