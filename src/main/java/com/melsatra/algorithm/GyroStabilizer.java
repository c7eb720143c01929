/*
 * Wraps one native gyro-fusion instance, loading its native libraries when the class is first used
 * and creating the native state in the constructor from a sensor-type code and a filter-type code.
 * Callers feed accelerometer and angular-velocity samples with timestamps, then ask for a rotation
 * matrix predicted some seconds ahead. Native calls return an int status where the Java code
 * treats 0 as success. release() frees the native state, and finalize() calls it as a fallback
 * when the caller never did.
 */
package com.melsatra.algorithm;

import android.util.Log;

public class GyroStabilizer {
    private static final String TAG = "GyroStabilizer";

    public static final int GYRO_TYPE_INS_NANO2_GYRO = 0;
    public static final int GYRO_TYPE_INS_NANO1_IPHONE = 1;
    public static final int GYRO_TYPE_INS_AIR_GYRO = 2;
    public static final int GYRO_TYPE_INS_PRO_GYRO = 3;
    public static final int GYRO_TYPE_INS_NANO2_TEST = 14;
    public static final int GYRO_TYPE_INS_NANO1_TEST = 15;

    public static final int FILTER_TYPE_INS_MAHONY_FILTER = 0;
    public static final int FILTER_TYPE_INS_COMPLEMENT_FILTER = 1;
    public static final int FILTER_TYPE_INS_MADGWICK_FILTER = 2;
    public static final int FILTER_TYPE_INS_KALMAN_FILTER = 3;
    public static final int FILTER_TYPE_INS_CARDBOARD_EKF = 4;

    /**
     * Set by release() so that finalize() skips a second native destroy when the caller has
     * already released the instance.
     */
    private boolean mReleased;
    private long mNativeInstance;

    static {
        Log.i(TAG, "load gyro native libs");

        // The shared C++ runtime is loaded first, so it is already in the process when
        // gyrostabilizer, which needs it, is loaded.
        System.loadLibrary("c++_shared");
        System.loadLibrary("gyrostabilizer");
    }

    public GyroStabilizer(int nGyroType, int nFilterType) {
        nativeCreate(nGyroType, nFilterType);
    }

    /**
     * Only finalize() checks mReleased; an explicit call always reaches nativeDestroy.
     */
    public void release() {
        nativeDestroy();
        mReleased = true;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }

        super.finalize();
    }

    /**
     * The native status is returned unchanged; a nonzero value is logged as an error but never
     * thrown.
     */
    public int inputGyroData(float[] accel, float[] velocity, double timestamp) {
        int retv = nativeInputGyroData(accel, velocity, timestamp);
        if (retv != 0) {
            Log.e(TAG, "failed input gyro data: " + retv);
        }

        return retv;
    }

    public int getPredictedMatrix(double[] matrix, double secondsToPredictForward) {
        int retv = nativeGetPredictedMatrix(matrix, secondsToPredictForward);
        if (retv != 0) {
            Log.e(TAG, "failed get predicted matrix: " + retv);
        }

        return retv;
    }

    /**
     * Fills a temporary 9-element buffer with the full prediction and writes the yaw-stripped
     * result into matrix only when the status is 0; on any failure, matrix is left untouched.
     */
    public int getPredictedMatrixWithoutYawRoation(double[] matrix, double secondsToPredictForward) {
        double[] original = new double[9];
        int retv = getPredictedMatrix(original, secondsToPredictForward);
        if (retv == 0) {
            removeYawRotations(original, matrix);
        }

        return retv;
    }

    /**
     * A null inMatrix is ignored and outMatrix is left as it was; being static, it works on any
     * matrix without an instance.
     */
    public static void removeYawRotations(double[] inMatrix, double[] outMatrix) {
        if (inMatrix != null) {
            nativeRemoveYawRotations(inMatrix, outMatrix);
        }
    }

    /*****native method*****/
    private native void nativeCreate(int nGyroType, int nFilterType);

    private native void nativeDestroy();

    private native int nativeInputGyroData(float[] accel, float[] velocity, double timestamp);

    private native int nativeGetPredictedMatrix(double[] matrix, double secondsToPredictForward);

    private static native void nativeRemoveYawRotations(double[] inMatrix, double[] outMatrix);
}
