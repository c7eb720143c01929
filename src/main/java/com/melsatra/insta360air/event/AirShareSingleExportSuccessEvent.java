/*
 * Carries only its event code, passed on to the superclass constructor.
 */
package com.melsatra.insta360air.event;

/**
 * 单人全景合成success
 */
public class AirShareSingleExportSuccessEvent extends BaseShareEvent {

    public AirShareSingleExportSuccessEvent(int eventCode) {
        super(eventCode);
    }

}
