/*
 * Names the live platform for a successful live-creation event, emitted through BaseParam.toMap.
 */
package com.melsatra.insta360air.analytics.param.live;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class CreateLiveSuccess extends BaseParam {

    public String platform;
}
