/*
 * Holds an int view duration for a photo, emitted via BaseParam.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ViewPhotoParam extends BaseParam {

    public int viewDuration;
}
