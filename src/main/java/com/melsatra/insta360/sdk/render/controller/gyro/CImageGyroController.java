/*
 * Turns a stored float array into an orientation: it remaps the first three entries into a
 * direction vector, normalizes it, and returns the rotation that carries it onto (0, 0, -1). The
 * array needs at least six entries, because the log line reads indices 0 to 5.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class CImageGyroController extends BaseImageGyroController {
    private float[] gyroData;

    public CImageGyroController(float[] gyroData) {
        this.gyroData = gyroData;
    }

    @Override
    public Quaternion getGyroQuaternion() {
        Vector3 goal = new Vector3(0, 0, -1);

        // The axes are reordered and the signs of two of them are flipped. For example, entries
        // (a, b, c) become (-c, a, -b) before normalizing.
        Vector3 current = new Vector3(-gyroData[2], gyroData[0], -gyroData[1]);
        current.normalize();
        Quaternion quaternion = Quaternion.createFromRotationBetween(current, goal);
        Log.i("gyro222",gyroData[0] + ";" + gyroData[1] + ";" + gyroData[2] + ";" + gyroData[3] + ";" + gyroData[4] + ";" + gyroData[5]);
        return quaternion;
    }
}
