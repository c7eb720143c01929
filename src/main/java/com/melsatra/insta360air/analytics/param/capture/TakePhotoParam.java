/*
 * Photo-capture settings matching RecordVideoParam without the anti-shake flag, serialised through
 * the inherited BaseParam.toMap.
 */
package com.melsatra.insta360air.analytics.param.capture;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class TakePhotoParam extends BaseParam {

    public boolean openThumbnail;   // 选项
    public int beauty_filter;       // 接口
    public String style_filter;             // 接口
    public float ev;                // 接口
}
