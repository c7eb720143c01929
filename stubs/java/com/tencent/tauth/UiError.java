/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.tauth; not served here), written from the
 * app's calls. It behaves as on a device without QQ:
 * the error a QQ request reports.
 */
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
