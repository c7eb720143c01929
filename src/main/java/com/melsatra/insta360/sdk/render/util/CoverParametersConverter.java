package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Matrix4;

/**
 * Converts the view a cover was chosen with between the renderer's form (camera distance, field
 * of view, rotation matrix) and the form posts carry online (distance, field of view, Euler
 * angles in degrees about X, Y and Z). The rotation is Rx * Ry * Rz.
 */
public class CoverParametersConverter {

    public static class LocalParameters {
        public double distance;
        public double fov;
        public Matrix4 matrix;
    }

    public static class OnlineParameters {
        public double distance;
        public double fov;
        public double[] euler;
    }

    public static void convertTo(LocalParameters local, OnlineParameters online) {
        online.distance = local.distance;
        online.fov = local.fov;
        // Always a new array, so a null matrix gives angles of zero rather than keeping old ones.
        online.euler = new double[3];
        if (local.matrix == null) {
            return;
        }
        // Column-major: element (row, column) is at column * 4 + row.
        double[] m = local.matrix.getDoubleValues();
        // In the Rx*Ry*Rz matrix, m02 is sin y, which is why y comes from it alone.
        double m00 = m[0], m01 = m[4], m02 = m[8];
        double m12 = m[9], m22 = m[10];
        // Clamped because rounding can push the value just past ±1, where asin gives NaN.
        double y = Math.asin(Math.max(-1, Math.min(1, m02)));
        double x;
        double z;
        // Close to ±1, cos y is nearly 0 and the two atan2 pairs lose their meaning.
        if (Math.abs(m02) < 0.9999999) {
            x = Math.atan2(-m12, m22);
            z = Math.atan2(-m01, m00);
        } else {
            // Gimbal lock: only x + z (or x - z) is known, so it is all given to x.
            x = Math.atan2(m[6], m[5]);
            z = 0;
        }
        online.euler[0] = Math.toDegrees(x);
        online.euler[1] = Math.toDegrees(y);
        online.euler[2] = Math.toDegrees(z);
    }

    public static void convertFrom(OnlineParameters online, LocalParameters local) {
        local.distance = online.distance;
        local.fov = online.fov;
        // A missing angle array counts as all zeros, which gives the identity matrix.
        double[] euler = online.euler != null ? online.euler : new double[3];
        double x = Math.toRadians(euler[0]);
        double y = Math.toRadians(euler[1]);
        double z = Math.toRadians(euler[2]);
        double cx = Math.cos(x), sx = Math.sin(x);
        double cy = Math.cos(y), sy = Math.sin(y);
        double cz = Math.cos(z), sz = Math.sin(z);
        // Listed column by column. With all angles at 0, this is the identity matrix.
        local.matrix = new Matrix4(new double[]{
                cy * cz, cx * sz + sx * sy * cz, sx * sz - cx * sy * cz, 0,
                -cy * sz, cx * cz - sx * sy * sz, sx * cz + cx * sy * sz, 0,
                sy, -sx * cy, cx * cy, 0,
                0, 0, 0, 1});
    }
}
