package com.melsatra.minicamera.exception;

import java.io.IOException;

/**
 * The camera answered a request with an error (for example a write to a protected area).
 */
public class CameraIOException extends IOException {

    private final int mErrorCode;

    public CameraIOException(String message, int errorCode) {
        // The error code is appended to the message, so it also shows in logs and stack traces.
        super(message + " (" + errorCode + ")");
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
