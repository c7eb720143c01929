package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.render.util.MathUtil;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * Maps a direction, seen from the centre of the panorama, onto the picture of one fisheye lens
 * from the lens's calibration. Shared by the geometries that build their texture coordinates on
 * the CPU.
 */
final class LensProjection {

    private LensProjection() {
    }

    /**
     * Turns a direction into the lens's own frame: the lens axis lines up with +Z once the -90
     * degree turn about Y is applied, then the lens's pitch, yaw and roll are undone.
     */
    static Matrix4 lensMatrix(IFishEyeLens lens) {
        Matrix4 matrix = new Matrix4();
        // Matrix4.rotate composes the turns in this order. Reordering them changes the lens frame.
        matrix.rotate(Vector3.Y, -90);
        matrix.rotate(Vector3.Y, -lens.getPitchAngle());
        matrix.rotate(Vector3.Z, -lens.getYawAngle());
        matrix.rotate(Vector3.X, -lens.getRollAngle());
        return matrix;
    }

    /**
     * The angle, in radians, between a direction in the lens frame and the lens axis.
     */
    static double axisAngle(Vector3 v) {
        // atan2 gives 0 on the axis and pi straight behind it, and stays accurate near both.
        return Math.atan2(Math.sqrt(v.x * v.x + v.y * v.y), v.z);
    }

    /**
     * Weight of this lens at the given angle from its axis: 1 inside 90 - bw/2 degrees, 0 beyond
     * 90 + bw/2, on the seam curve in between.
     */
    static float blendWeight(float blendWidthDegree, double angle) {
        // With a blend width of 10, an angle of 85 degrees gives 1, 95 gives 0, and 90 gives 0.5
        // before the curve is applied. A blend width of 0 divides by zero.
        float weight = (float) ((90 + blendWidthDegree / 2.0 - Math.toDegrees(angle)) / blendWidthDegree);
        return MathUtil.weightCurve(Math.min(1, Math.max(0, weight)));
    }

    /**
     * Writes the texture coordinates (fractions of the original picture) of a direction given in
     * the lens frame at uvs[index] and uvs[index + 1]. Angles beyond the blend band are clamped so
     * that points behind the lens stay near the edge of its circle.
     */
    static void project(IFishEyeLens lens, Vector3 v, float[] uvs, int index) {
        // With a blend width of 10, the cap is (180 + 10) / 2 + 10 = 105 degrees.
        double angle = Math.min(axisAngle(v), Math.toRadians((180f + lens.getBlendWidth()) / 2.0f + 10));
        double direction = Math.atan2(v.y, v.x);
        // r is scaled so that half the field of view lands on the circle radius centerR.
        double r = lens.map(Math.toDegrees(angle)) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
        // Dividing by the original picture size turns pixel coordinates into 0..1 fractions.
        uvs[index] = (float) (lens.getCenterX() + r * Math.cos(direction)) / lens.getOriginWidth();
        uvs[index + 1] = (float) (lens.getCenterY() + r * Math.sin(direction)) / lens.getOriginHeight();
    }
}
