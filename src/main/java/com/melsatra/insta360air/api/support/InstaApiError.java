/*
 * Unchecked exception carrying a server error's code, message and JSON data in public fields; the
 * Throwable message itself is left unset, so read errorMsg.
 */
package com.melsatra.insta360air.api.support;

import com.alibaba.fastjson.JSONObject;

public class InstaApiError extends RuntimeException {
    public int errorCode;
    public String errorMsg;
    public JSONObject errorData;

    public InstaApiError(int errorCode, String errorMsg, JSONObject errorData) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorData = errorData;
    }
}
