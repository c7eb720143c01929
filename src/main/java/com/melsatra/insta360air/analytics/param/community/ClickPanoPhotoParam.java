package com.melsatra.insta360air.analytics.param.community;

import com.melsatra.insta360air.analytics.param.BaseParam;
import com.melsatra.insta360air.service.user.LoginUser;

public class ClickPanoPhotoParam extends BaseParam {

    //查看     社区home     社区home GridItemView查看
    //查看     其他home     其他home GridItemView查看
    //查看     我的home     我的home GridItemView查看
    //查看     我的收藏     我的home GridItemView查看

    public boolean isLogin;
    public boolean isLoadCompleted;
    public String entry;

    /**
     * Login state is taken when the object is built; isLoadCompleted defaults to false until the
     * caller sets it.
     */
    public ClickPanoPhotoParam() {
        isLogin = LoginUser.getInstance() != null;
    }
}
