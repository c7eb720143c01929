package com.melsatra.minicamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Gyro samples of one recording; timeOffset is the recording start in ms of the sensor clock.
 */
class GyroDataCollection {
    long timeOffset;
    /**
     * Filled by Stabilizer under its lock, in the order samples arrive.
     */
    final List<GyroField> gyroFields = new ArrayList<>();
}
