package com.melsatra.insta360air.analytics.param;

/**
 * Inherits toMap from BaseParam, so each public field below becomes one entry in the map.
 */
public class PhotoWallSaveParam extends BaseParam {

    public String mTemplate; // 模板
    public String mBorder; // 边框        备注：自定义
    public String mBackground; // 背景     备注：自定义
    public int mPhotoCount; // 图片        默认值：0
    public int mStickerCount; // 贴纸      默认值：0
}
