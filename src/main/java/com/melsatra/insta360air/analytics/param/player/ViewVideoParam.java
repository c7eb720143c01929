/*
 * Video viewing event holding two ints, a duration and a percentage watched.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ViewVideoParam extends BaseParam {

    public int viewDuration;
    public int viewPercent;
}
