/*
 * Summarises playback editing: the chosen filter, beauty and gyro settings as strings, plus how
 * often each control was used; fields start null or zero.
 */
package com.melsatra.insta360air.analytics.param;

import java.util.HashMap;

public class PlayEditParam {

    public String filter;
    public String autoGyro;
    public String manualGyro;
    public String beauty;
    public int filterClickCount;
    public int beautyClickCount;
    public int autoGyroCount;
    public int manualGyroCount;

    public HashMap<String, String> toMap() {
        return ParamUtil.toMap(this);
    }
}
