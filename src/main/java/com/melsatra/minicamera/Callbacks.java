package com.melsatra.minicamera;

/**
 * Camera events, delivered on the handler given to MiniCamera.
 */
public interface Callbacks {

    void onOpenComplete();

    /**
     * errorCode is the camera's code (-401 no device, -402 open failed, -403 driver init failed,
     * -406 permission denied, -407 read failed, -408 stream timeout, pipeline codes).
     */
    void onError(int errorCode, int globalErrorCode, String errorText);

    void onDetached();

    void onPhotoCaptured(int errorCode, String path);

    void onStillImageCaptured(int errorCode, String path);

    void onRecordComplete(RecordType recordType, String path);

    void onRecordError(int errorType, RecordType recordType, String path);
}
