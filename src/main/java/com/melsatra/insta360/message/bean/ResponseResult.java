package com.melsatra.insta360.message.bean;

/**
 * Envelope of an app server response: code 0 means data holds the result, any other code comes
 * with errorMsg.
 */
public class ResponseResult<T> {
    private int code;
    private T data;
    private String errorMsg;

    /**
     * Success says nothing about data; callers check getData() for null as well.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
