package com.melsatra.insta360air.analytics.param.share;

/**
 * 每日随录适配新增字段（是否已上传）
 */
public class SelectDailyParam extends BaseShareParam{

    // 是否已上传
    public boolean isUploadChecked;
}
