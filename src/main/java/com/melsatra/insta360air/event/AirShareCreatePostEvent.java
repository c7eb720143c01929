/*
 * Exposes one public CreatePostResultData field that the sender assigns directly; it is null if
 * never set.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.api.airresult.CreatePostResultData;

public class AirShareCreatePostEvent extends BaseShareEvent {

    public CreatePostResultData mCreatePostResultData;

    public AirShareCreatePostEvent(int eventCode) {
        super(eventCode);
    }

}
