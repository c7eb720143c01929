/*
 * Converts between Rajawali quaternions and Euler angles, and turns three accelerometer readings
 * given as strings into a smoothed orientation. The two acceleration methods differ only in how
 * they permute and negate the axes. Each then rotates the reading onto a given reference vector
 * and blends from the previous orientation by slerp.
 */
package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class QuaternionUtils {
    /**
     * Returns {heading, attitude, bank} in radians. test is half the sine of attitude. Beyond
     * ±0.499 (attitude near ±90°) the general formulas lose precision, so the pole branches take
     * heading from x and w alone and fix bank at 0. Example: the identity (0,0,0,1) gives test 0
     * and all three angles 0.
     */
    public static double[] quaternion2euler(Quaternion q) {
        double heading,attitude,bank;
        double[] items = new double[3];
        double test = q.x * q.y + q.z * q.w;
        if (test > 0.499) {
            heading = 2 * Math.atan2(q.x, q.w);
            attitude = Math.PI / 2;
            bank = 0;

        }else if (test < -0.499) {
            heading = -2 * Math.atan2(q.x, q.w);
            attitude = -Math.PI / 2;
            bank = 0;
        }else {
            double sqx = q.x * q.x;
            double sqy = q.y * q.y;
            double sqz = q.z * q.z;
            heading = Math.atan2(2 * q.y * q.w - 2*q.x*q.z, 1 - 2 * sqy - 2*sqz);
            attitude = Math.asin(2*test);
            bank = Math.atan2(2*q.x * q.w - 2 * q.y*q.z, 1 - 2*sqx - 2*sqz);
        }
        items[0] = heading;
        items[1] = attitude;
        items[2] = bank;
        return items;
    }


    /** Builds a quaternion from rotation angles (radians) about the x, y and z axes. **/
    public static Quaternion angleQuaternion(double atX,double atY,double atZ) {
        // Quaternion components use half of each rotation angle; all angles 0 give (0,0,0,1).
        double sz = Math.sin(atZ * 0.5);
        double cz = Math.cos(atZ * 0.5);
        double sy = Math.sin(atY * 0.5);
        double cy = Math.cos(atY * 0.5);
        double sx = Math.sin(atX * 0.5);
        double cx = Math.cos(atX * 0.5);

        Quaternion quanternion = new Quaternion();

        quanternion.x = sx * cy * cz - cx * sy * sz;
        quanternion.y = cx * sy * cz + sx * cy * sz;
        quanternion.z = cx * cy * sz - sx * sy * cz;
        quanternion.w = cx * cy * cz + sx * sy * sz;

        return quanternion;
    }

    public static Quaternion accelerationToQuaternion(Vector3 Z,Quaternion last, String[] values, float factor) {

        // values[0..2] must parse as floats; the reading becomes (-v1, -v0, v2) and is normalized
        // before rotating it onto Z. A factor of 0 keeps last, and 1 gives the new rotation.
        Vector3 a = new Vector3(-Float.parseFloat(values[1]),-Float.parseFloat(values[0]),Float.parseFloat(values[2]));
        a.normalize();
        Quaternion quanternion = Quaternion.createFromRotationBetween(a,Z);

        return Quaternion.slerpAndCreate(last,quanternion,factor);
    }

    public static Quaternion accelerationToQuaternionC(Vector3 Z,Quaternion last, String[] values, float factor) {

        // Same as above, but the axes map to (-v0, v1, -v2).
        Vector3 a = new Vector3(-Float.parseFloat(values[0]),Float.parseFloat(values[1]),-Float.parseFloat(values[2]));
        a.normalize();
        Quaternion quanternion = Quaternion.createFromRotationBetween(a,Z);

        return Quaternion.slerpAndCreate(last,quanternion,factor);
    }
}
