/*
 * Identifies a clicked banner by its int position and URL string for BaseParam's map conversion.
 */
package com.melsatra.insta360air.analytics.param.community;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ClickBannerParam extends BaseParam {

    public int position;            // 位置
    public String bannerUrl;        // banner_url
}
