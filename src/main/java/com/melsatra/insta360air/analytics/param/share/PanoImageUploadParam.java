package com.melsatra.insta360air.analytics.param.share;

/**
 * 全景图片分享上传
 */
public class PanoImageUploadParam extends BaseShareParam {

    // 全景图片上传耗时
    public int uploadTime;
}
