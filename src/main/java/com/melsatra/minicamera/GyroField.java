package com.melsatra.minicamera;

/**
 * One gyro sample: accelerometer (m/s^2) and gyroscope (rad/s) on x, y, z at a time in ms
 * from the start of the recording.
 */
class GyroField {
    /**
     * Sensor nanoseconds divided by 1,000,000, on the same clock as timeOffset.
     */
    long timestampMs;
    final float[] accels = new float[3];
    final float[] gyros = new float[3];
}
