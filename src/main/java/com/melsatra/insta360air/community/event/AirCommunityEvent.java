/*
 * Base class for community events. On top of the event id it adds an error code, which reads -9999
 * until setError is called, and a ResultType of CACHE or NETWORK, which stays null until set.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.event.BaseEvent;

public class AirCommunityEvent extends BaseEvent {

    private int mError = -9999;
    private ResultType mResultType;

    public AirCommunityEvent(int eId) {
        super(eId);
    }

    public void setError(int error) {
        mError = error;
    }

    public int getError() {
        return mError;
    }

    public void setResultType(ResultType resultType) {
        mResultType = resultType;
    }

    public ResultType getResultType() {
        return mResultType;
    }

    public enum ResultType {
        CACHE,
        NETWORK,
    }
}
