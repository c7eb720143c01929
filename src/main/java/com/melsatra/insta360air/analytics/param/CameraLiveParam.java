/*
 * Live-stream settings kept as strings that default to empty rather than null, converted to a map
 * by ParamUtil.toMap.
 */
package com.melsatra.insta360air.analytics.param;

import java.util.HashMap;

public class CameraLiveParam {

    public String rate = "";
    public String resolution = "";
    public String frameRate = "";
    public String platform = "";

    public HashMap<String, String> toMap() {
        return ParamUtil.toMap(this);
    }
}
