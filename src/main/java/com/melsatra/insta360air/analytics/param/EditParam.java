/*
 * Records old and new filter and beauty choices plus their click counts; strings start null and
 * counts zero until the caller sets them.
 */
package com.melsatra.insta360air.analytics.param;

import java.util.HashMap;

public class EditParam {
    public String filterNew;
    public String filterOld;
    public String beautyNew;
    public String beautyOld;
    public int filterClickCount;
    public int beautyClickCount;

    public HashMap<String, String> toMap() {
        return ParamUtil.toMap(this);
    }
}
