/*
 * Pairs a status fixed at construction with an error code that stays zero until setErrorCode
 * assigns one.
 */
package com.melsatra.insta360air.event;

public class FbUnbindEvent {
    private int status;
    private int errorCode;

    public FbUnbindEvent(int status){
        this.status=status;
    }

    public int getStatus(){
        return status;
    }

    public int getErrorCode(){
        return errorCode;
    }

    public void setErrorCode(int errorCode){
        this.errorCode=errorCode;
    }
}
