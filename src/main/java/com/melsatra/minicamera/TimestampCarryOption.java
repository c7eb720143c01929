package com.melsatra.minicamera;

/**
 * Whether the camera stamps frames with its own clock: left as the camera has it, on or off.
 */
public enum TimestampCarryOption {
    NOT_CONTROL,
    ON,
    OFF
}
