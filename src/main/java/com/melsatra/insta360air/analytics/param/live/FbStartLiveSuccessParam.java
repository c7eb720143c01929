/*
 * Holds a single share-target string, fb_shareTo, mapped by the inherited BaseParam.toMap.
 */
package com.melsatra.insta360air.analytics.param.live;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class FbStartLiveSuccessParam extends BaseParam {

    public String fb_shareTo;
}
