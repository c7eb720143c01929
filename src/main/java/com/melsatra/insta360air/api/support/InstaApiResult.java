/*
 * Holds a decoded response envelope: a result code, its JSON data, and an error message and error
 * data; toString prints all four fields for logging.
 */
package com.melsatra.insta360air.api.support;

import com.alibaba.fastjson.JSONObject;

public class InstaApiResult {
    public int code;
    public JSONObject data;
    public String errorMsg;
    public JSONObject errorData;

    @Override
    public String toString() {
        return "InstaApiResult{" +
                "code=" + code +
                ", data=" + data +
                ", errorMsg='" + errorMsg + '\'' +
                ", errorData=" + errorData +
                '}';
    }
}
