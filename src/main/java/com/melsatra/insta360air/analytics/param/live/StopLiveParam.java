/*
 * Names the platform of a live stream that was stopped, for BaseParam's map conversion.
 */
package com.melsatra.insta360air.analytics.param.live;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class StopLiveParam extends BaseParam {

    public String platform;
}
