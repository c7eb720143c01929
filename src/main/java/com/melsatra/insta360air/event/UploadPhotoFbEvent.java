/*
 * Event reporting a Facebook photo upload outcome plus an error code.
 */
package com.melsatra.insta360air.event;

/**
 * 上传照片到Facebook事件
 */

public class UploadPhotoFbEvent {

    /**
     * Package-private fields, so classes in this package can read or write them without the
     * accessors.
     */
    boolean uploadResult;
    /**
     * Defaults to 0 until setErrorcode is called.
     */
    int errorcode;

    public UploadPhotoFbEvent(boolean isSuccessed) {
        uploadResult = isSuccessed;
    }

    public boolean getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(boolean isSuccessed) {
        uploadResult = isSuccessed;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public int getErrorcode() {
        return errorcode;
    }
}
