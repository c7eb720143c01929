/*
 * Parent for many event-parameter classes, whose toMap hands the subclass instance to
 * ParamUtil.toMap.
 */
package com.melsatra.insta360air.analytics.param;

import java.util.HashMap;

public class BaseParam {

    public HashMap<String, String> toMap() {
        return ParamUtil.toMap(this);
    }

}
