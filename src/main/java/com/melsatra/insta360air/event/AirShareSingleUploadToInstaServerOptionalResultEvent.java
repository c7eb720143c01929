/*
 * Carries only its event code, which goes to the superclass constructor.
 */
package com.melsatra.insta360air.event;

public class AirShareSingleUploadToInstaServerOptionalResultEvent extends BaseShareEvent {

    public AirShareSingleUploadToInstaServerOptionalResultEvent(int eventCode) {
        super(eventCode);
    }

}
