package com.melsatra.insta360air.analytics.param.share;

/**
 * 分享页面动画模板"分享"按钮点击
 */
public class TemplateAnimationParam extends SingleTypeShareParam {

    // 动画模板类型
    public String animationType;

    // 比例
    public String ratio;
}
