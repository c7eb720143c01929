/*
 * Saved beauty setting as a from string and an int level.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class SaveBeautyParam extends BaseParam {

    public String from;
    public int level;
}
