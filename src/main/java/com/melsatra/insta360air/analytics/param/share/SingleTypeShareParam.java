package com.melsatra.insta360air.analytics.param.share;

/**
 * 分享文件添加-（单个分享类型：全景图片、全景视频、动画模板视频、小星球图片、广角视频）
 */
public class SingleTypeShareParam extends BaseShareParam {

    // 描述文字字数
    public int descriptionWordCount;
    // 是否选中“同步到秒拍动态”
    public boolean checkboxState;
}
