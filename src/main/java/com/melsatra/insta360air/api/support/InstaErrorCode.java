/*
 * Declares two integer error code constants, 3002 and 3003, for device activation.
 */
package com.melsatra.insta360air.api.support;

public interface InstaErrorCode {
    int DeviceActivated = 3002;
    int DeviceActiveNotFound = 3003;
}
