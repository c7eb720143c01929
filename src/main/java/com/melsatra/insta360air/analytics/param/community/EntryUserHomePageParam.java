/*
 * Records whether the visited home page is the user's own, plus an entry string.
 */
package com.melsatra.insta360air.analytics.param.community;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class EntryUserHomePageParam extends BaseParam {

    public boolean isSelf;
    public String entry; // 1 2 位置
}
