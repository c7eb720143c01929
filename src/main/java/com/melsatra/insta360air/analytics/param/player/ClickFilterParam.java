/*
 * Filter click with from and filterName strings, mapped by the inherited toMap.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ClickFilterParam extends BaseParam {

    public String from;
    public String filterName;
}
