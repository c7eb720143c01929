package com.melsatra.insta360.sdk.render.ext3d.geometry;

import org.rajawali3d.Object3D;

/**
 * Open cylinder wall around the Y axis, seen from inside, covering arcRatio of the full circle
 * and centred on the origin. The texture is laid once across the arc (u) and the height (v), so a
 * flat picture shows undistorted when the height follows its aspect ratio.
 */
public class CylinderGeometry extends Object3D {

    public CylinderGeometry(float radius, int segments, float height, float arcRatio) {
        super();
        // There are segments + 1 steps so both ends of the arc have their own vertices. For
        // example, 4 segments give 10 vertices and 24 indices.
        int count = (segments + 1) * 2;
        float[] vertices = new float[count * 3];
        float[] normals = new float[count * 3];
        float[] uvs = new float[count * 2];
        int[] indices = new int[segments * 6];

        double arc = 2 * Math.PI * arcRatio;
        for (int i = 0; i <= segments; i++) {
            // Angle 0 faces -Z and the arc sweeps through +X. With arcRatio 0.5 and 4 segments the
            // steps are 45 degrees apart, from -Z to +Z.
            double angle = arc * i / segments;
            float x = (float) Math.sin(angle);
            float z = (float) -Math.cos(angle);
            // Two vertices per step: the top one at 2i, the bottom one at 2i + 1.
            for (int k = 0; k < 2; k++) {
                int v = (i * 2 + k) * 3;
                vertices[v] = x * radius;
                vertices[v + 1] = k == 0 ? height / 2 : -height / 2;
                vertices[v + 2] = z * radius;
                // Normals point at the axis, because the wall is seen from inside.
                normals[v] = -x;
                normals[v + 2] = -z;
                int t = (i * 2 + k) * 2;
                uvs[t] = (float) i / segments;
                uvs[t + 1] = k;
            }
        }

        int index = 0;
        for (int i = 0; i < segments; i++) {
            int top = i * 2;
            // Each step makes the quad top, bottom, next top, next bottom as two triangles: (t,
            // t+1, t+2) and (t+2, t+1, t+3).
            indices[index++] = top;
            indices[index++] = top + 1;
            indices[index++] = top + 2;
            indices[index++] = top + 2;
            indices[index++] = top + 1;
            indices[index++] = top + 3;
        }

        setData(vertices, normals, uvs, null, indices, true);
    }
}
