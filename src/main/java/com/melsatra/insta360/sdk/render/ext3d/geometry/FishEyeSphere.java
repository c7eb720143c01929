package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * Sphere mesh seen from inside, textured from two fisheye lenses: each vertex gets the UVs of
 * lens 1 (leftUVs, also the mesh's texture coordinates), of lens 0 (rightUVs) and the pair of
 * blend weights, worked out from the lens calibration and the two rotations.
 */
public class FishEyeSphere extends DualUvGeometry {

    private static final double PI = Math.PI;

    private final float radius;
    private FishEyeMode fishEyeMode;
    private Matrix4 preMatrix;
    private Matrix4 postMatrix;

    public FishEyeSphere(float radius, int columns, int rows, FishEyeMode fishEyeMode, Matrix4 preMatrix, Matrix4 postMatrix) {
        super(columns, rows);
        this.radius = radius;
        this.fishEyeMode = fishEyeMode;
        this.preMatrix = preMatrix;
        this.postMatrix = postMatrix;
        // This must run after the fields are set, because createUVs reads the mode and both
        // matrices.
        buildGeometry();
    }

    /**
     * A null mode is ignored; a different one marks the UVs dirty, so they are rebuilt before the
     * next draw.
     */
    public void updateLens(FishEyeMode newMode) {
        // The new mode replaces the old one only if equals says they differ, so an equal mode does
        // not trigger a rebuild.
        if (newMode == null || newMode.equals(fishEyeMode)) {
            return;
        }
        fishEyeMode = newMode;
        setUVsDirty(true);
    }

    private void buildGeometry() {
        // Vertex (x, y) sits at y * (columns + 1) + x, row by row from the top pole.
        int count = (columns + 1) * (rows + 1);
        float[] vertices = new float[count * 3];
        float[] normals = new float[count * 3];
        int[] indices = new int[columns * rows * 6];

        int i = 0;
        for (int y = 0; y <= rows; y++) {
            // Row 0 is latitude 0, the top pole at y = +radius. The last row is the bottom pole.
            double latitude = (double) y / rows * PI;
            float ring = radius * (float) Math.sin(latitude);
            float height = radius * (float) Math.cos(latitude);
            for (int x = 0; x <= columns; x++) {
                // Columns 0 and columns share a position. They are kept as separate vertices so
                // the seam can carry its own UVs.
                double longitude = (double) x / columns * 2 * PI;
                vertices[i] = ring * (float) Math.cos(longitude);
                vertices[i + 1] = height;
                vertices[i + 2] = ring * (float) Math.sin(longitude);
                // Normals point inwards: the sphere is viewed from its centre.
                normals[i] = -vertices[i] / radius;
                normals[i + 1] = -vertices[i + 1] / radius;
                normals[i + 2] = -vertices[i + 2] / radius;
                i += 3;
            }
        }

        int index = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                int current = y * (columns + 1) + x;
                // This is the same column one row further down.
                int below = current + columns + 1;
                indices[index++] = current;
                indices[index++] = below;
                indices[index++] = current + 1;
                indices[index++] = current + 1;
                indices[index++] = below;
                indices[index++] = below + 1;
            }
        }

        // The UVs must be filled before setData, which takes leftUVs as the texture coordinates.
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
        // Lens 1 also fills the blend weights. Lens 0 is weighted by 1 - blend, so the two weights
        // always sum to 1.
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
        for (int y = 0; y <= rows; y++) {
            // The direction uses +Z as its pole at y = 0. It is walked in the same row-by-row
            // order as the vertices, so index uv lines up with the vertex.
            double beta = (double) y / rows * PI;
            for (int x = 0; x <= columns; x++) {
                double alpha2 = (double) x / columns * 2 * PI;
                Vector3 v = new Vector3(Math.sin(beta) * Math.cos(alpha2), Math.sin(beta) * Math.sin(alpha2), Math.cos(beta));
                // The rotations are applied in a fixed order: pre, post, the lens flip, then the
                // lens frame. Rotations do not commute, so reordering them moves the seam.
                preMatrix.rotateVector(v);
                postMatrix.rotateVector(v);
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
