/*
 * Holds the length of a finished recording as an int, emitted through BaseParam.toMap.
 */
package com.melsatra.insta360air.analytics.param.capture;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class RecordVideoSuccessParam extends BaseParam {

    public int duration; //录像时长
}
