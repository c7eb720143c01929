/*
 * Holds capture settings for an analytics event; it does not extend BaseParam, so it defines its
 * own toMap, which also calls ParamUtil.toMap.
 */
package com.melsatra.insta360air.analytics.param;

import java.util.HashMap;

public class CameraCaptureParam {

    public String beauty = "";
    public String filter = "";

    /**
     * PhotoMode >= 0
     * NightShoot 30 60 120
     */
    public int countDown = 0;
    public float ev = 0;

    public HashMap<String, String> toMap() {
        return ParamUtil.toMap(this);
    }

}
