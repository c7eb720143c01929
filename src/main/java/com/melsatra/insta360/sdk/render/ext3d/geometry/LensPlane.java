/*
 * Builds the grid of columns by rows cells once, in the constructor, and keeps its texture
 * coordinates in the uvs array. createUVs fills that array by turning each vertex's direction into
 * the lens frame with LensProjection.lensMatrix and projecting it with LensProjection.project.
 * setLens only marks the UVs dirty, and updateUVs then refills the array and copies it into the
 * geometry's texture-coordinate buffer. The lens must be non-null at construction, because
 * createUVs reads its calibration at once.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.UpdatableObject3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * Flat equirectangular plane, twice as wide as it is tall, textured from one fisheye lens alone:
 * each vertex's texture coordinates are its direction projected onto that lens's picture.
 */
public class LensPlane extends UpdatableObject3D {

    private static final double PI = Math.PI;

    private final int columns;
    private final int rows;
    private final float planeWidth;
    private final float planeHeight;
    private IFishEyeLens lens;
    private final float[] uvs;

    public LensPlane(IFishEyeLens lens, float height, int columns, int rows) {
        this.lens = lens;
        this.columns = columns;
        this.rows = rows;
        planeHeight = height;
        planeWidth = 2 * height;
        // Two floats per vertex, in the same column-by-column order as the vertices; with 4
        // columns and 2 rows that is 15 vertices and 30 floats.
        uvs = new float[(columns + 1) * (rows + 1) * 2];
        buildGeometry();
    }

    public float getPlaneWidth() {
        return planeWidth;
    }

    public float getPlaneHeight() {
        return planeHeight;
    }

    /**
     * A null lens is ignored; a different one marks the UVs dirty, so they are rebuilt before the
     * next draw.
     */
    public void setLens(IFishEyeLens newLens) {
        if (newLens == null || newLens.equals(lens)) {
            return;
        }
        lens = newLens;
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
                // With height 1 the plane spans x from -1 to 1 and y from -0.5 to 0.5; z and the
                // other normal components keep the array default of 0.
                vertices[i] = ((float) x / columns - 0.5f) * planeWidth;
                vertices[i + 1] = ((float) y / rows - 0.5f) * planeHeight;
                normals[i + 2] = 1;
                i += 3;
            }
        }

        int index = 0;
        for (int x = 0; x < columns; x++) {
            int row1 = x * (rows + 1);
            int row2 = (x + 1) * (rows + 1);
            for (int y = 0; y < rows; y++) {
                // Two triangles per cell, wound counter-clockwise when seen from +Z, the side the
                // normals face.
                indices[index++] = row2 + y;
                indices[index++] = row2 + y + 1;
                indices[index++] = row1 + y;
                indices[index++] = row2 + y + 1;
                indices[index++] = row1 + y + 1;
                indices[index++] = row1 + y;
            }
        }

        // The UVs are filled before setData, so the first upload already carries projected
        // coordinates.
        createUVs();
        setData(vertices, normals, uvs, null, indices, true);
    }

    @Override
    protected void updateUVs() {
        createUVs();
        // GL reads a direct buffer in native byte order, at 4 bytes per float; a new buffer is
        // allocated on each rebuild.
        FloatBuffer buffer = ByteBuffer.allocateDirect(uvs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(uvs);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), buffer, 0);
    }

    private void createUVs() {
        Matrix4 lensMatrix = LensProjection.lensMatrix(lens);
        int uv = 0;
        for (int x = 0; x <= columns; x++) {
            for (int y = 0; y <= rows; y++) {
                double latitude = (double) y / rows * PI;
                // Longitude falls from 2π at the left edge to 0 at the right, and z runs from -1
                // on the bottom row to +1 on the top, so the centre vertex gets direction (-1, 0,
                // 0) before the lens turn.
                double longitude = (1 - (double) x / columns) * 2 * PI;
                double s = Math.sin(latitude);
                Vector3 v = new Vector3(Math.cos(longitude) * s, Math.sin(longitude) * s, -Math.cos(latitude));
                lensMatrix.rotateVector(v);
                LensProjection.project(lens, v, uvs, uv);
                uv += 2;
            }
        }
    }
}
