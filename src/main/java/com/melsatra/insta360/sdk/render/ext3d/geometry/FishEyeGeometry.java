/*
 * Builds a flat grid mesh and works out, for each vertex, where it samples each of two lens images
 * and how much weight each image gets. Each vertex is treated as a direction on a sphere: the
 * column gives the angle around and the row the angle from pole to pole. The direction is turned
 * by the pre- and post-rotation matrices, then either projected through a lens model or passed to
 * the SeamlessWorker maps. The constructor lays out vertices, indices and UVs once. Later changes
 * to the rotations or the mode apply only when updateUVs recomputes the UVs and re-uploads the
 * buffers.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.util.Log;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.render.util.MathUtil;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class FishEyeGeometry extends DualUvGeometry {

    private static String TAG = FishEyeGeometry.class.getName();
    private Vector3.Axis axis;
    private boolean createUvs;
    private boolean hasColors;
    protected float width;
    protected float height;
    protected int instances;
    private FishEyeMode fishEyeMode;
    private Matrix4 rotation;
    private Matrix4 secondRotation;
    protected SeamlessWorker seamlessWorker;
    private final float PI = 3.1415926535f;

    public FishEyeGeometry(FishEyeMode fishEyeMode, float slice, int columns, int rows, Matrix4 rotation, Matrix4 secondRotation, SeamlessWorker seamlessWorker) {
        super(columns, rows);
        this.seamlessWorker = seamlessWorker;
        this.rotation = rotation;
        this.secondRotation = secondRotation;
        this.fishEyeMode = fishEyeMode;
        // The plane is twice as wide as it is tall, matching the UV loops, which spread columns
        // over a full turn and rows over a half turn.
        width = 2 * slice;
        height = slice;

        // The constructor fixes the plane in XY facing +Z, with UVs on and no vertex colours, so
        // only those branches of buildGeometry run.
        axis = Vector3.Axis.Z;
        createUvs = true;
        hasColors = false;
        instances = 1;

        buildGeometry();
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    public void setPreRotation(Matrix4 rotation) {
        this.rotation = rotation;
    }

    public void setPostRotation(Matrix4 secondRotation) {
        this.secondRotation = secondRotation;
    }

    public void setFishEyeMode(FishEyeMode newMode) {
        // A null new mode, or no current mode, leaves the mode as it is.
        if (fishEyeMode == null || newMode == null) {
            return;
        }
        if (!fishEyeMode.equals(newMode)) {
            this.fishEyeMode = newMode;
        }
    }

    private void buildGeometry() {

        int x, y;
        // Vertices are written with x outer and y inner, so vertex (x, y) sits at index
        // x*(rows+1)+y; the index loop and both UV loops depend on this order. With columns 4, x
        // runs from -slice to slice in steps of slice/2.
        int vtc = (columns + 1) * (rows + 1);
        int index = 0, i = 0;
        float[] vertices = new float[vtc * 3];
        float[] normals = new float[vtc * 3];
        float[] colors = null;
        int[] indices = new int[columns * rows * 6];
        float u, v;

        for (x = 0; x <= columns; ++x) {

            for (y = 0; y <= rows; ++y) {

                u = ((float) x / columns - 0.5f) * width;
                v = ((float) y / rows - 0.5f) * height;

                if (this.axis == Vector3.Axis.X) {

                    vertices[i] = 0;
                    vertices[i + 1] = u;
                    vertices[i + 2] = v;

                } else if (this.axis == Vector3.Axis.Y) {

                    vertices[i] = u;
                    vertices[i + 1] = 0;
                    vertices[i + 2] = v;

                } else if (this.axis == Vector3.Axis.Z) {

                    vertices[i] = u;
                    vertices[i + 1] = v;
                    vertices[i + 2] = 0;

                }

                normals[i] = axis == Vector3.Axis.X ? 1.f : 0;
                normals[i + 1] = axis == Vector3.Axis.Y ? 1.f : 0;
                normals[i + 2] = axis == Vector3.Axis.Z ? 1.f : 0;

                i += 3;
            }

        }

        // The UVs are filled before setData, so leftUVs already holds real coordinates when it is
        // passed as the texture coordinates.
        if (createUvs) {
            createUVs();
        }

        int row1, row2;

        // Each cell between columns x and x+1 and rows y and y+1 becomes two triangles, six
        // indices; row1 and row2 are the first vertex indices of those two columns.
        for (x = 0; x < columns; ++x) {
            row1 = x * (rows + 1);
            row2 = (x + 1) * (rows + 1);

            for (y = 0; y < rows; ++y) {
                // triangle winding depends on the plane's axis
                if (this.axis == Vector3.Axis.X || this.axis == Vector3.Axis.Z) {
                    indices[index++] = row2 + y;
                    indices[index++] = row2 + (y + 1);
                    indices[index++] = row1 + y;
                    indices[index++] = row2 + (y + 1);
                    indices[index++] = row1 + (y + 1);
                    indices[index++] = row1 + y;
                } else {
                    indices[index++] = row2 + y;
                    indices[index++] = row1 + y;
                    indices[index++] = row2 + (y + 1);
                    indices[index++] = row2 + (y + 1);
                    indices[index++] = row1 + y;
                    indices[index++] = row1 + (y + 1);
                }
            }
        }
        if (hasColors) {
            colors = new float[vtc * 4];
            i = 0;
            for (int j = vtc * 4; i < j; i += 4) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        }

        // setData must come before createBuffers, which registers the extra buffers on the
        // geometry that setData creates.
        setData(vertices, normals, leftUVs, colors, indices, true);
        createBuffers();
    }

    @Override
    protected void updateUVs() {
        // UVs are recomputed from the current mode and rotations, then the three buffers are
        // pushed again; call this after setPreRotation, setPostRotation or setFishEyeMode.
        createUVs();
        updateBuffers();
    }


    private void createUVs() {
        Log.i("xym", "createUVs begin");
        // On the lens path, lens 1 fills the left UVs and the blend pairs. Lens 0 fills the right
        // UVs, with each direction first turned 180 degrees about Z. On the seamless path the
        // worker fills all three arrays.
        if (!seamlessWorker.canUseSeamless()) {
            Log.i("xym", "use normal method createUVs");
            IFishEyeLens leftLens = fishEyeMode.getLens(1);
            fillUVs(new Matrix4(), leftLens, this.leftUVs, true);

            IFishEyeLens rightLens = fishEyeMode.getLens(0);
            Matrix4 matrix4 = new Matrix4();
            matrix4.rotate(Vector3.Axis.Z, 180);
            fillUVs(matrix4, rightLens, this.rightUVs, false);
        } else {
            Log.i("xym", "use seamless method createUVs");
            long t = System.currentTimeMillis();
            createSeamlessUVs();
            Log.i("SeamlessWorker ", "create uv:" + (System.currentTimeMillis() - t) + " MS");
        }
    }

    private void createSeamlessUVs() {

        int x, y;
        double longitude, zdis, xdis, ydis, latitude;
        Vector3 vector3;

        int idx = 0;
        int ridx = 0;
        int ai = 0;

        // x, y 是球体上的点的坐标
        for (x = 0; x <= columns; ++x) {
            for (y = 0; y <= rows; ++y) {

                // 根据坐标 x 和 y 先计算出经纬度
                longitude = ((double) y / (double) rows) * PI;  // 经度 [0, PI]
                zdis = -Math.cos(longitude);  // 赤道为 0 , 返回 [-1, 1]

                xdis = Math.sin(longitude);

                latitude = (1 - (double) x / (double) columns) * (2.0 * PI);  // 纬度 [0, 2PI]
                ydis = Math.cos(latitude) * xdis;
                xdis = Math.sin(latitude) * xdis;

                vector3 = new Vector3(ydis, xdis, zdis);

                // 球体坐标系校准
                rotation.rotateVector(vector3);
                secondRotation.rotateVector(vector3);

                // This is now the angle of the rotated direction from +Z, in [0, PI].
                latitude = Math.atan2(Math.sqrt(vector3.x * vector3.x + vector3.y * vector3.y), vector3.z);

                // 根据经纬度计算左右目纹理的坐标
                float longitudeNorm = 1.0f - (float) ((Math.atan2(vector3.y, vector3.x) + 2.0 * PI) % (2.0 * PI)) / (2.0f * PI);
                float latitudeNorm = (float) ((latitude + PI) % PI) / PI;

                float[] lUV = seamlessWorker.leftMap(longitudeNorm, latitudeNorm);
                leftUVs[idx++] = lUV[0];
                leftUVs[idx++] = lUV[1];
                float[] rUV = seamlessWorker.rightMap(longitudeNorm, latitudeNorm);
                rightUVs[ridx++] = rUV[0];
                rightUVs[ridx++] = rUV[1];

                // The left weight from the worker's alpha map is shaped by weightCurve, and the
                // pair stores it with its complement, so the two weights sum to 1.
                float alpha = MathUtil.weightCurve(seamlessWorker.leftAlphaMap(longitudeNorm, latitudeNorm)[0]);
                blendAlphas[ai++] = alpha;
                blendAlphas[ai++] = 1 - alpha;
            }
        }
    }

    private void fillUVs(Matrix4 perSlot, IFishEyeLens lens, float[] uvs, boolean fillBlend) {
        Matrix4 matrix4 = new Matrix4();
        // The lens orientation is a fixed -90 degrees about Y, then the lens's negated pitch, yaw
        // and roll. Each direction then passes through rotation, secondRotation, perSlot and this
        // matrix, in that order.
        matrix4.rotate(Vector3.Y, -90);
        matrix4.rotate(Vector3.Y, -lens.getPitchAngle());
        matrix4.rotate(Vector3.Z, -lens.getYawAngle());
        matrix4.rotate(Vector3.X, -lens.getRollAngle());

        int x, y;
        double longitude, zdis, xdis, ydis, latitude;
        Vector3 vector3;

        int idx = 0;
        int ai = 0;

        // x, y 是球体上的点的坐标
        for (x = 0; x <= columns; ++x) {
            for (y = 0; y <= rows; ++y) {

                // 根据坐标 x 和 y 先计算出经纬度
                longitude = ((double) y / (double) rows) * PI;  // 经度 [0, PI]
                zdis = -Math.cos(longitude);  // 赤道为 0 , 返回 [-1, 1]

                xdis = Math.sin(longitude);

                latitude = (1 - (double) x / (double) columns) * (2.0 * PI);  // 纬度 [0, 2PI]
                ydis = Math.cos(latitude) * xdis;
                xdis = Math.sin(latitude) * xdis;

                vector3 = new Vector3(ydis, xdis, zdis);

                // 球体坐标系校准
                rotation.rotateVector(vector3);
                secondRotation.rotateVector(vector3);
                perSlot.rotateVector(vector3);
                matrix4.rotateVector(vector3);


                // This is the angle of the direction from +Z in radians; computeBlend and the lens
                // model take it in degrees.
                latitude = Math.atan2(Math.sqrt(vector3.x * vector3.x + vector3.y * vector3.y), vector3.z);

                // Only the call with fillBlend set writes blend pairs, so the left lens alone sets
                // them.
                if (fillBlend) {
                    float alpha = computeBlend(lens.getBlendWidth(), (float) latitude);
                    blendAlphas[ai++] = alpha;
                    blendAlphas[ai++] = 1 - alpha;
                }

                // The angle is capped at 10 degrees past the outer edge of the blend band, (180 +
                // bw) / 2 + 10. With bw 10 that is 105 degrees, so all directions beyond it land
                // on one ring.
                latitude = Math.min(latitude, Math.toRadians((180f + lens.getBlendWidth()) / 2.0f + 10));

                double longitude1 = Math.atan2(vector3.y, vector3.x);
                // The lens model maps an angle in degrees to a radius. Dividing by its value at
                // half the field of view puts that angle exactly centerR from the lens centre. u
                // and v then step along the azimuth and are divided by the source image size.
                double r = lens.map(latitude / Math.PI * 180.0) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
                double u = lens.getCenterX() + r * Math.cos(longitude1);
                double v = lens.getCenterY() + r * Math.sin(longitude1);

                uvs[idx++] = (float) u / lens.getOriginWidth();
                uvs[idx++] = (float) v / lens.getOriginHeight();
            }
        }
    }

    /**
     * Weight is 1 inside 90 - bw/2 degrees, 0 beyond 90 + bw/2, and linear in between. With bw 10,
     * 90 degrees gives 0.5 before weightCurve.
     */
    private float computeBlend(float bw, float radius) {
        // radius arrives in radians and is converted to degrees; the clamp keeps the ramp in [0,
        // 1] before weightCurve.
        return MathUtil.weightCurve(Math.min(1, Math.max(0, (float) ((90 + bw / 2.0 - radius / Math.PI * 180.0) / bw))));
    }
}
