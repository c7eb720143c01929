package com.melsatra.arcompose;

/**
 * Source of the gyro matrices applied to the frames.
 */
public enum GyroType {
    Air
}
