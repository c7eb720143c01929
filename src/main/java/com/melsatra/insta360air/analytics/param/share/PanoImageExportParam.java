package com.melsatra.insta360air.analytics.param.share;

/**
 * 全景图片保存导出
 */
public class PanoImageExportParam extends BaseShareParam {

    // 全景图片导出耗时
    public int exportTime;
}
