/*
 * Stand-in for the Kakao SDK (KakaoLink and message templates; not served here), written from
 * the app's calls. It behaves as on a device without KakaoTalk:
 * the error a Kakao request reports.
 */
package com.kakao.network;

public class ErrorResult {

    private final int errorCode;
    private final String errorMessage;

    public ErrorResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorResult{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
