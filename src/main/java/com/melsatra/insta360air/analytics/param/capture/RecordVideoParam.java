/*
 * Recording options for a video event; booleans default to false and numbers to zero until set,
 * and BaseParam supplies toMap.
 */
package com.melsatra.insta360air.analytics.param.capture;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class RecordVideoParam extends BaseParam {

    public boolean openAntiShake;
    public boolean openThumbnail;  // 选项
    public int beauty_filter;           // 接口
    public String style_filter;        // 接口
    public float ev;                   // 接口

}
