/*
 * Holds one int time value for a stopped live stream, emitted through BaseParam.toMap.
 */
package com.melsatra.insta360air.analytics.param.live;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class StopLivePlatformParam extends BaseParam {

    public int time;
}
