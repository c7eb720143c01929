package org.rajawali3d;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.sort.InsertionSorter;

/**
 * Object3D whose vertices and texture coordinates are rebuilt on the render thread before the
 * next draw once they are marked dirty. It also keeps the view-projection matrix of its last
 * draw, so screen points can be turned into rays later.
 */
public class UpdatableObject3D extends Object3D {

    /**
     * When true, meshes draw as white line strips instead of textured triangles.
     */
    protected static boolean DEBUG = false;

    protected final Matrix4 mVPMatrix = new Matrix4();
    private volatile boolean mVerticesDirty;
    private volatile boolean mUVsDirty;
    private int mZIndex;
    private volatile boolean mChildrenSortPending;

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

    /**
     * Orders the children by z-index (objects without one count as 0; equal ones keep their
     * order), so higher ones are drawn later, on top. The renderer's next frame applies it, on
     * its own thread.
     */
    public void sortChildren(RajawaliRenderer renderer) {
        mChildrenSortPending = true;
    }

    private void applyChildrenSort() {
        mChildrenSortPending = false;
        synchronized (mChildren) {
            List<Object3D> children = new ArrayList<>(mChildren);
            new InsertionSorter<Object3D>().sort(children, new Comparator<Object3D>() {
                @Override
                public int compare(Object3D a, Object3D b) {
                    return Integer.compare(zIndexOf(a), zIndexOf(b));
                }
            });
            for (int i = 0; i < children.size(); i++) {
                mChildren.set(i, children.get(i));
            }
        }
    }

    private static int zIndexOf(Object3D object) {
        return object instanceof UpdatableObject3D ? ((UpdatableObject3D) object).getZIndex() : 0;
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

    /**
     * The world matrix of the parent at the last draw, or null before the first one.
     */
    public Matrix4 getParentMatrix() {
        return mParentMatrix;
    }

    /**
     * The corners, in viewport pixels (y down), of the smallest rectangle turned by rotate degrees
     * about its centre that holds the object's vertices as last drawn (or, before the first draw,
     * as placed by addChild), in order top left, top right, bottom right, bottom left (so 0 and 2
     * are opposite). Vertices behind the camera are left out; null when none is in front or the
     * object has no vertices yet.
     */
    public synchronized Stack<Vector3> object3DToScreenRect(int[] viewport, float rotate) {
        if (mGeometry == null || mGeometry.getVertices() == null) {
            return null;
        }
        Matrix4 mvp = mVPMatrix.clone().multiply(getModelMatrix());
        double[] m = mvp.getDoubleValues();
        FloatBuffer vertices = mGeometry.getVertices();
        int count = vertices.limit() / 3;
        double[] xs = new double[count];
        double[] ys = new double[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            double vx = vertices.get(i * 3), vy = vertices.get(i * 3 + 1), vz = vertices.get(i * 3 + 2);
            double w = m[3] * vx + m[7] * vy + m[11] * vz + m[15];
            if (w <= 0) {
                continue;
            }
            double cx = (m[0] * vx + m[4] * vy + m[8] * vz + m[12]) / w;
            double cy = (m[1] * vx + m[5] * vy + m[9] * vz + m[13]) / w;
            xs[n] = viewport[0] + (cx + 1) / 2 * viewport[2];
            ys[n] = viewport[1] + (1 - cy) / 2 * viewport[3];
            n++;
        }
        if (n == 0) {
            return null;
        }
        // Measure the points along the rectangle's own axes.
        double angle = Math.toRadians(rotate);
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double minU = Double.MAX_VALUE, maxU = -Double.MAX_VALUE, minV = Double.MAX_VALUE, maxV = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            double u = xs[i] * cos + ys[i] * sin;
            double v = -xs[i] * sin + ys[i] * cos;
            minU = Math.min(minU, u);
            maxU = Math.max(maxU, u);
            minV = Math.min(minV, v);
            maxV = Math.max(maxV, v);
        }
        Stack<Vector3> corners = new Stack<>();
        double[][] uv = {{minU, minV}, {maxU, minV}, {maxU, maxV}, {minU, maxV}};
        for (double[] c : uv) {
            corners.push(new Vector3(c[0] * cos - c[1] * sin, c[0] * sin + c[1] * cos, 0));
        }
        return corners;
    }

    /**
     * The centre, in pixels, of points given by object3DToScreenRect, or null when there are none.
     */
    public double[] getScreenRectCenterPoint(Stack<Vector3> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        double x = 0, y = 0;
        for (Vector3 point : points) {
            x += point.x;
            y += point.y;
        }
        return new double[]{x / points.size(), y / points.size()};
    }

    /**
     * The angle in degrees, seen from the world origin, between the centre of the object's
     * vertices (in world space as last drawn) and the given point.
     */
    public double getCenterPointAngle(Vector3 point) {
        FloatBuffer vertices = mGeometry.getVertices();
        int count = vertices.limit() / 3;
        Vector3 center = new Vector3();
        for (int i = 0; i < count; i++) {
            center.add(vertices.get(i * 3), vertices.get(i * 3 + 1), vertices.get(i * 3 + 2));
        }
        center.multiply(1.0 / count);
        center.multiply(getModelMatrix());
        return center.angle(point);
    }

    /**
     * A new child takes this object's last view-projection and world matrix, so its screen rect is
     * measured as it will be drawn even before its own first draw.
     */
    @Override
    public void addChild(Object3D child) {
        super.addChild(child);
        if (child instanceof UpdatableObject3D) {
            ((UpdatableObject3D) child).mVPMatrix.setAll(mVPMatrix);
            child.calculateModelMatrix(getModelMatrix());
        }
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix,
                       Matrix4 parentMatrix, Material sceneMaterial) {
        if (vpMatrix != null) {
            mVPMatrix.setAll(vpMatrix);
        }
        applyDirtyState();
        if (mChildrenSortPending) {
            applyChildrenSort();
        }
        super.render(camera, vpMatrix, projMatrix, vMatrix, parentMatrix, sceneMaterial);
    }
}
