package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * Flat equirectangular plane, twice as wide as it is tall, stitched from two fisheye lenses: each
 * vertex gets the UVs of lens 1 (leftUVs, also the plane's texture coordinates), of lens 0
 * (rightUVs) and the pair of blend weights, worked out from the lens calibration and the two
 * rotations. Copies of it are laid side by side so the panorama can loop.
 */
public class StitchLoopPlane extends DualUvGeometry {

    private static final double PI = Math.PI;

    private final float planeWidth;
    private final float planeHeight;
    private FishEyeMode fishEyeMode;
    private Matrix4 rotation;
    private Matrix4 secondRotation;

    public StitchLoopPlane(FishEyeMode fishEyeMode, float height, int columns, int rows, Matrix4 rotation, Matrix4 secondRotation) {
        super(columns, rows);
        this.fishEyeMode = fishEyeMode;
        this.rotation = rotation;
        this.secondRotation = secondRotation;
        planeHeight = height;
        planeWidth = 2 * height;
        // This must run after the fields are set, because createUVs reads the mode and both
        // rotations.
        buildGeometry();
    }

    public float getPlaneWidth() {
        return planeWidth;
    }

    public float getPlaneHeight() {
        return planeHeight;
    }

    /**
     * The matrix is held by reference and marked dirty on every call. Later changes to the same
     * matrix are only picked up on the next rebuild that something else triggers.
     */
    public void setPreRotation(Matrix4 rotation) {
        this.rotation = rotation;
        setUVsDirty(true);
    }

    public void setPostRotation(Matrix4 secondRotation) {
        this.secondRotation = secondRotation;
        setUVsDirty(true);
    }

    /**
     * A null mode is ignored; a different one marks the UVs dirty, so they are rebuilt before the
     * next draw.
     */
    public void setFishEyeMode(FishEyeMode newMode) {
        // The new mode replaces the old one only if equals says they differ, so an equal mode does
        // not trigger a rebuild.
        if (newMode == null || newMode.equals(fishEyeMode)) {
            return;
        }
        fishEyeMode = newMode;
        setUVsDirty(true);
    }

    private void buildGeometry() {
        // Vertex (x, y) sits at x * (rows + 1) + y, column by column.
        int count = (columns + 1) * (rows + 1);
        float[] vertices = new float[count * 3];
        float[] normals = new float[count * 3];
        int[] indices = new int[columns * rows * 6];

        int i = 0;
        for (int x = 0; x <= columns; x++) {
            for (int y = 0; y <= rows; y++) {
                // The plane is centred on the origin and spans planeWidth by planeHeight.
                vertices[i] = ((float) x / columns - 0.5f) * planeWidth;
                vertices[i + 1] = ((float) y / rows - 0.5f) * planeHeight;
                vertices[i + 2] = 0;
                normals[i + 2] = 1;
                i += 3;
            }
        }

        int index = 0;
        for (int x = 0; x < columns; x++) {
            int row1 = x * (rows + 1);
            int row2 = (x + 1) * (rows + 1);
            for (int y = 0; y < rows; y++) {
                // Each cell is two triangles made from the next column (row2) and this column
                // (row1).
                indices[index++] = row2 + y;
                indices[index++] = row2 + y + 1;
                indices[index++] = row1 + y;
                indices[index++] = row2 + y + 1;
                indices[index++] = row1 + y + 1;
                indices[index++] = row1 + y;
            }
        }

        // The UVs must be filled before setData, which takes leftUVs as the plane's texture
        // coordinates.
        createUVs();
        setData(vertices, normals, leftUVs, null, indices, true);
        createBuffers();
    }

    @Override
    protected void updateUVs() {
        createUVs();
        updateBuffers();
    }

    private void createUVs() {
        // Lens 1 also fills the blend weights. Lens 0 is weighted by 1 - blend.
        IFishEyeLens left = fishEyeMode.getLens(1);
        fillUVs(new Matrix4(), left, leftUVs, true);
        // The second lens faces the other way.
        Matrix4 flip = new Matrix4();
        flip.rotate(Vector3.Axis.Z, 180);
        fillUVs(flip, fishEyeMode.getLens(0), rightUVs, false);
    }

    private void fillUVs(Matrix4 extraRotation, IFishEyeLens lens, float[] uvs, boolean fillBlend) {
        Matrix4 lensMatrix = LensProjection.lensMatrix(lens);
        int uv = 0;
        int alpha = 0;
        // The walk goes column by column, like the vertices, so index uv matches the vertex index.
        for (int x = 0; x <= columns; x++) {
            for (int y = 0; y <= rows; y++) {
                // Longitude runs right to left across the plane, latitude from the bottom up.
                double latitude = (double) y / rows * PI;
                double longitude = (1 - (double) x / columns) * 2 * PI;
                double s = Math.sin(latitude);
                Vector3 v = new Vector3(Math.cos(longitude) * s, Math.sin(longitude) * s, -Math.cos(latitude));
                // The rotations are applied in a fixed order: rotation, secondRotation, the lens
                // flip, then the lens frame. Rotations do not commute.
                rotation.rotateVector(v);
                secondRotation.rotateVector(v);
                extraRotation.rotateVector(v);
                lensMatrix.rotateVector(v);

                if (fillBlend) {
                    float blend = LensProjection.blendWeight(lens.getBlendWidth(), LensProjection.axisAngle(v));
                    // There are two weights per vertex, stored in vertex order next to each other.
                    blendAlphas[alpha++] = blend;
                    blendAlphas[alpha++] = 1 - blend;
                }
                LensProjection.project(lens, v, uvs, uv);
                uv += 2;
            }
        }
    }
}
