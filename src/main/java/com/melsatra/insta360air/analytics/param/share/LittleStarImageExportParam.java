package com.melsatra.insta360air.analytics.param.share;

/**
 * 小星球图像保存导出
 */
public class LittleStarImageExportParam extends BaseShareParam {

    // 小星球图片导出耗时
    public int exportTime;

    // 比例
    public String ratio;
}
