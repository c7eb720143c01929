/*
 * Services the community module gets from the host app: the capture screen, the messaging fragment
 * and unread count, messaging login and logout, chat and IM user lookups, and two preference
 * settings, each with a setter and a getter.
 */
package com.melsatra.insta360air.community;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melsatra.insta360air.app.IDependency;

public interface ICommunityDependency extends IDependency {

    /**
     * 拉起相机拍摄界面
     *
     * @param context 上下文
     */
    void launchCapture(Context context);

    /**
     * 获取消息界面
     *
     * @return
     */
    Fragment getMessageFragment();


    /**
     * 获取未读消息
     *
     * @return
     */
    int getMessageCount();

    /**
     * 注册未读消息通知
     *
     * @return
     */
    String getMessageCountBroadcastAction();

    /**
     * CommunityInstance calls messageLogin when a login-status event finds a LoginUser instance,
     * and messageLogout when it finds none.
     */
    void messageLogin();

    void messageLogout();

    void performToChat(Context context, String providerToken, String userName);

    void getIMUserInfo(int id, IGetIMUserInfoCallBack getIMUserInfoCallBack);

    void setAllowPreDownloadCommunityResourcesWithoutWifi(boolean allow);

    boolean allowPreDownloadCommunityResourcesWithoutWifi();

    void setCommunityPanoVideoVoiceAvailable(boolean available);

    boolean isCommunityPanoVideoVoiceAvailable();

    interface IGetIMUserInfoCallBack {
        /**
         * 用户信息获取成功
         *
         * @param result 用户信息
         */
        void getIMUserSuccess(String result);

        /**
         * 用户信息获取失败
         *
         * @param reason
         */
        void getIMUserFailed(String reason);
    }

}
