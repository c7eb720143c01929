/*
 * Connects the community module to the messaging API and to app-wide settings. Message features
 * (session list fragment, unread count, login, logout, IM user lookup, opening a chat) are handed
 * to the message API from the ApiFactory singleton, and capture opens CaptureActivity. The two
 * community flags are read and written straight on fields of the AirApplication singleton, so each
 * getter returns whatever the matching setter last stored in this process.
 */
package com.melsatra.insta360air.app.module;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.callback.GetIMUserCallback;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.ApiFactory;
import com.melsatra.insta360air.community.ICommunityDependency;
import com.melsatra.insta360air.ui.capture.CaptureActivity;

public class CommunityDependencyImpl implements ICommunityDependency {

    @Override
    public Fragment getMessageFragment() {
        return ApiFactory.getInstance().getMessageApi().getSessionListFragment();
    }

    @Override
    public int getMessageCount() {
        return ApiFactory.getInstance().getMessageApi().getTotalUnReadCount();
    }

    @Override
    public void messageLogin() {
        ApiFactory.getInstance().getMessageApi().login();
    }

    @Override
    public void messageLogout() {
        ApiFactory.getInstance().getMessageApi().logout();
    }

    @Override
    public void getIMUserInfo(int userId, final IGetIMUserInfoCallBack callBack) {
        // The message API's callback is adapted to the community one: on success only the accid
        // taken from IMUserData is passed on, and a failure message is forwarded unchanged.
        // callBack is used without a null check, so callers must supply one.
        ApiFactory.getInstance().getMessageApi().getIMUserInfo(userId, new GetIMUserCallback() {
            @Override
            public void getIMUserSuccess(IMUserData userData) {
                callBack.getIMUserSuccess(userData.getAccid());
            }

            @Override
            public void getIMUserFailed(String failedMsg) {
                callBack.getIMUserFailed(failedMsg);
            }
        });
    }

    @Override
    public void performToChat(Context context, String sessionID, String nickName) {
        ApiFactory.getInstance().getMessageApi().startP2PMessageActivity(context, sessionID, nickName);
    }

    @Override
    public void launchCapture(Context context) {
        // The given context starts the activity and no task flags are set, so this relies on that
        // context being able to launch activities directly.
        Intent intent = new Intent(context, CaptureActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getMessageCountBroadcastAction() {
        // Receivers of unread-count updates must register for exactly this action string, so it
        // has to match the action the update broadcast is sent with.
        return "session_unread_update_action";
    }

    @Override
    public boolean allowPreDownloadCommunityResourcesWithoutWifi() {
        return AirApplication.getInstance().isAllowPreDownloadCommunityResourcesWithoutWifi;
    }

    @Override
    public boolean isCommunityPanoVideoVoiceAvailable() {
        return AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable;
    }

    @Override
    public void setAllowPreDownloadCommunityResourcesWithoutWifi(boolean allow) {
        // Only the in-memory field is assigned; nothing in this method stores the choice anywhere
        // else.
        AirApplication.getInstance().isAllowPreDownloadCommunityResourcesWithoutWifi = allow;
    }

    @Override
    public void setCommunityPanoVideoVoiceAvailable(boolean available) {
        AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable = available;
    }
}
