package com.melsatra.insta360air.analytics.param.community;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class ClickCommunityItemEntryParam extends BaseParam {

    //滑动     预览播放页   播放view 上方
    //点击     推荐阅读     推荐阅读
    //点击     自己的主页    社区个人主页展示tab
    //点击     其他人主页   社区主页tab
    //点击     其他人主页    点赞
    public String entry;// 1 2 3 4 5 位置
}
