package com.melsatra.minicamera.exception;

import java.io.IOException;

/**
 * A transfer to or from the camera failed on the USB link.
 */
public class UsbIOException extends IOException {

    private final int mErrorCode;

    public UsbIOException(String message, int errorCode) {
        // The transfer error code is appended to the message so logs and traces carry it too.
        super(message + " (" + errorCode + ")");
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
