package com.melsatra.insta360air.analytics.param.share;

import com.melsatra.insta360air.analytics.param.BaseParam;

/**
 * 首页-点击分享公式按钮
 */
public class ClickSharingAlbumButtonParam extends BaseParam {

    // 生成分享公式时是否有描述
    public boolean isHasDescription;
    // 生成分享公式时是否有音乐
    public boolean isHasMusic;
}
