/*
 * Java handle for a native gyro stabilizer. The constructor creates the native side from a gyro
 * type and a filter type taken from the constants. inputGyroData passes accelerometer and
 * gyroscope arrays with a timestamp, and getPredictedMatrix passes a double array and a time in
 * seconds. Both return the native status code.
 */
package com.melsatra.gyrostabilizer;

import android.util.Log;

public class GyroStabilizer {

    public static final int GYRO_TYPE_INS_NANO1_IPHONE = 1;
    public static final int GYRO_TYPE_INS_AIR_GYRO = 4;

    public static final int FILTER_TYPE_INS_MAHONY_FILTER = 0;
    public static final int FILTER_TYPE_INS_COMPLEMENT_FILTER = 1;
    public static final int FILTER_TYPE_INS_MADGWICK_FILTER = 2;
    public static final int FILTER_TYPE_INS_KALMAN_FILTER = 3;
    public static final int FILTER_TYPE_INS_CARDBOARD_EKF = 4;

    private static final String TAG = "GyroStabilizer";
    private long mNativeInstance;
    private boolean mReleased;

    static {
        Log.i(TAG, "load gyro native libs");
        System.loadLibrary("c++_shared");
        System.loadLibrary("gyrostabilizer");
    }

    public GyroStabilizer(int gyroType, int fuseType) {
        nativeCreate(gyroType, fuseType);
    }

    /**
     * Sets mReleased so finalize does not call nativeDestroy again after an explicit release.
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

    public int inputGyroData(float[] acc, float[] gyro, double timeStamp) {
        // The native status is returned unchanged, and only nonzero codes are logged.
        int ret = nativeInputGyroData(acc, gyro, timeStamp);
        if (ret != 0) {
            Log.e(TAG, "failed input gyro data: " + ret);
        }
        return ret;
    }

    public int getPredictedMatrix(double[] attitude, double seconds) {
        // Same pattern: the caller decides what a nonzero code means, and this wrapper only logs
        // it.
        int ret = nativeGetPredictedMatrix(attitude, seconds);
        if (ret != 0) {
            Log.e(TAG, "failed get predicted matrix: " + ret);
        }
        return ret;
    }

    private native void nativeCreate(int gyroType, int fuseType);

    private native void nativeDestroy();

    private native int nativeInputGyroData(float[] acc, float[] gyro, double timeStamp);

    private native int nativeGetPredictedMatrix(double[] attitude, double seconds);
}
