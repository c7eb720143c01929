/*
 * Beauty-control click with a from string and an int level, mapped by BaseParam.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ClickBeautyParam extends BaseParam {

    public String from;
    public int level;
}
