/*
 * Holds the view mode string chosen by the user, emitted via toMap.
 */
package com.melsatra.insta360air.analytics.param.player;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ViewChangeModeParam extends BaseParam {

    public String mode;
}
