/*
 * Extends the base event with a string that stays null until setTestString assigns it.
 */
package com.melsatra.insta360air.event;

public class TestEvent extends BaseEvent {

    private String mTestString;

    public TestEvent(int eventId) {
        super(eventId);
    }

    public void setTestString(String testString) {
        mTestString = testString;
    }

    public String getTestString() {
        return mTestString;
    }

}
