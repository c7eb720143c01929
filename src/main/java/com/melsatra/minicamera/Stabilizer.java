package com.melsatra.minicamera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.nativeutils.Log;

/**
 * Gyro stabilisation for the camera stream. The phone's accelerometer and gyroscope feed the
 * native stabilizer; after each sample the orientation matrix is kept, with its time, in a ring
 * of historySize entries, so that a frame can look up the matrix of its own time. While a
 * recording runs, the raw samples are also collected for the file.
 * All times are System.nanoTime() based.
 */
class Stabilizer implements SensorEventListener {
    private static final String TAG = "Stabilizer";

    private final SensorManager mSensorManager;
    private final HandlerThread mThread;
    private final GyroStabilizer mGyroStabilizer;
    private final Object mLock = new Object();

    /**
     * Ring buffer. mMatrixHead is the next slot to write, the newest entry sits at mMatrixHead -
     * 1, and mMatrixCount (at most historySize) says how many slots hold entries.
     */
    private final long[] mMatrixTimes;
    private final double[][] mMatrices;
    private int mMatrixCount;
    private int mMatrixHead;

    private float[] mRebaseMatrix;
    private boolean mApply;
    private boolean mWithoutYaw;
    private final float[] mLatestAccel = new float[3];

    private GyroDataCollection mRecording;
    private long mRecordStartNs;
    private boolean mReleased;

    /**
     * historySize must be above 0: the ring index is taken modulo it.
     */
    Stabilizer(Context context, int historySize, float[] rebaseMatrix) {
        mMatrixTimes = new long[historySize];
        mMatrices = new double[historySize][];
        // Copied, so later changes to the caller's array do not reach the lookups.
        mRebaseMatrix = rebaseMatrix != null ? rebaseMatrix.clone() : null;
        mGyroStabilizer = new GyroStabilizer(GyroStabilizer.GYRO_TYPE_INS_AIR_GYRO, GyroStabilizer.FILTER_TYPE_INS_MAHONY_FILTER);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mThread = new HandlerThread("Stabilizer");
        mThread.start();
        Handler handler = new Handler(mThread.getLooper());
        Sensor accel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (accel == null || gyro == null) {
            Log.w(TAG, "phone has no accelerometer or gyroscope, no stabilizer matrix");
        } else {
            // Both sensors deliver on the Stabilizer thread, so onSensorChanged never runs on the
            // caller's thread.
            mSensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_FASTEST, handler);
            mSensorManager.registerListener(this, gyro, SensorManager.SENSOR_DELAY_FASTEST, handler);
        }
    }

    /**
     * apply: compute matrices for the frames; withoutYaw: keep the heading as it is and only
     * level the picture.
     */
    void calculateMatrix(boolean apply, boolean withoutYaw) {
        synchronized (mLock) {
            mApply = apply;
            mWithoutYaw = withoutYaw;
            // Dropping the count hides all older matrices. The slots keep their data, but reads
            // only look at mMatrixCount entries.
            mMatrixCount = 0;
        }
    }

    void updateGyroRebaseMatrix(float[] matrix) {
        synchronized (mLock) {
            mRebaseMatrix = matrix != null ? matrix.clone() : null;
        }
    }

    /**
     * Fills the 4x4 matrix (column-major, as GL reads it) of the newest orientation taken at or
     * before the given time; false when there is none yet.
     */
    boolean getStabilizerMatrix(long timeNs, float[] out) {
        double[] m = null;
        synchronized (mLock) {
            for (int i = 0; i < mMatrixCount; i++) {
                // Walks from newest to oldest. Example: length 8, head 2: i = 0 gives slot 1, and
                // i = 2 wraps to (2 - 1 - 2 + 8) % 8 = 7.
                int idx = (mMatrixHead - 1 - i + mMatrixTimes.length) % mMatrixTimes.length;
                // The first entry not newer than the frame wins. A frame older than every kept
                // entry gets false.
                if (mMatrixTimes[idx] <= timeNs) {
                    m = mMatrices[idx];
                    break;
                }
            }
            if (m == null) {
                return false;
            }
            double[] r = m;
            // The result is rebase times orientation, both row-major 3x3.
            if (mRebaseMatrix != null) {
                r = new double[9];
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        double sum = 0;
                        for (int k = 0; k < 3; k++) {
                            sum += mRebaseMatrix[row * 3 + k] * m[k * 3 + col];
                        }
                        r[row * 3 + col] = sum;
                    }
                }
            }
            for (int i = 0; i < 16; i++) {
                out[i] = 0;
            }
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    // Transposes row-major into column-major: r[1][2] lands in out[9].
                    out[col * 4 + row] = (float) r[row * 3 + col];
                }
            }
            // Translation stays 0; only the rotation part and w = 1 are set.
            out[15] = 1;
        }
        return true;
    }

    void startRecordGyro(long startNs) {
        synchronized (mLock) {
            mRecording = new GyroDataCollection();
            // Truncates to whole ms: 1,234,567,890 ns gives 1234.
            mRecording.timeOffset = startNs / 1000000;
            mRecordStartNs = startNs;
        }
    }

    /**
     * Returns the samples taken since startRecordGyro (an empty collection if it was not called).
     */
    GyroDataCollection stopRecordGyro() {
        synchronized (mLock) {
            GyroDataCollection collection = mRecording != null ? mRecording : new GyroDataCollection();
            mRecording = null;
            return collection;
        }
    }

    void release() {
        if (mReleased) {
            return;
        }
        mReleased = true;
        // Unregistering before the thread quits, and releasing the native stabilizer only after
        // join, keeps onSensorChanged from using it after release.
        mSensorManager.unregisterListener(this);
        mThread.quitSafely();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mGyroStabilizer.release();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Accelerometer samples are only cached; each gyro sample carries the latest one.
            System.arraycopy(event.values, 0, mLatestAccel, 0, 3);
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        // sensor time is boot time based, move it to the System.nanoTime() base of the frames
        long timeNs = event.timestamp - (SystemClock.elapsedRealtimeNanos() - System.nanoTime());
        // Copies go to the native side because the framework may reuse event objects and
        // mLatestAccel keeps changing. The time is passed in seconds.
        mGyroStabilizer.inputGyroData(mLatestAccel.clone(), event.values.clone(), timeNs / 1e9);

        synchronized (mLock) {
            // Samples older than the recording start are dropped.
            if (mRecording != null && timeNs >= mRecordStartNs) {
                GyroField field = new GyroField();
                field.timestampMs = timeNs / 1000000;
                System.arraycopy(mLatestAccel, 0, field.accels, 0, 3);
                System.arraycopy(event.values, 0, field.gyros, 0, 3);
                mRecording.gyroFields.add(field);
            }
            if (!mApply) {
                return;
            }
        }

        // The native prediction runs outside the lock, so frame lookups are not held up by it.
        double[] matrix = new double[9];
        int retv = mWithoutYaw
                ? mGyroStabilizer.getPredictedMatrixWithoutYawRoation(matrix, 0)
                : mGyroStabilizer.getPredictedMatrix(matrix, 0);
        // A nonzero result leaves the ring as it was.
        if (retv != 0) {
            return;
        }
        synchronized (mLock) {
            mMatrixTimes[mMatrixHead] = timeNs;
            mMatrices[mMatrixHead] = matrix;
            mMatrixHead = (mMatrixHead + 1) % mMatrixTimes.length;
            // The count saturates at historySize; after that each write replaces the oldest entry.
            if (mMatrixCount < mMatrixTimes.length) {
                mMatrixCount++;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
