/*
 * Wraps one BaseApplicationCheck reference, which the setter stores and the getter returns as
 * given; it is null until setmApplicationCheck runs.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.check.BaseApplicationCheck;

public class AirAppCheckStatusChangeEvent extends BaseEvent {

    private BaseApplicationCheck mApplicationCheck;

    public AirAppCheckStatusChangeEvent(int eventCode) {
        super(eventCode);
    }

    public BaseApplicationCheck getmApplicationCheck() {
        return mApplicationCheck;
    }

    /**
     * Replaces any earlier reference; the object itself is kept, not copied.
     */
    public void setmApplicationCheck(BaseApplicationCheck applicationCheck) {
        this.mApplicationCheck = applicationCheck;
    }
}
