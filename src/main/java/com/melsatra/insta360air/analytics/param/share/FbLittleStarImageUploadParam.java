package com.melsatra.insta360air.analytics.param.share;

/**
 * FB-小星球图像分享上传
 */
public class FbLittleStarImageUploadParam extends BaseShareParam {

    // 小星球图片上传耗时
    public int uploadTime;

    // 比例
    public String ratio;
}
