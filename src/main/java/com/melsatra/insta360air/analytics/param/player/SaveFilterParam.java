/*
 * Saved filter as from and filterName strings, mapped by BaseParam.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class SaveFilterParam extends BaseParam {

    public String from;
    public String filterName;
}
