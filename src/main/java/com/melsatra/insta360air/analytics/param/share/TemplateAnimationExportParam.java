package com.melsatra.insta360air.analytics.param.share;

/**
 * 动画模板导出
 */
public class TemplateAnimationExportParam extends BaseShareParam {

    // 视频时长
    public int duration;

    // 动画模板类型
    public String animationType;

    // 比例
    public String ratio;

    // 耗时
    public int exportTime;
}
