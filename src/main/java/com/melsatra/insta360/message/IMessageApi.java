package com.melsatra.insta360.message;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.message.callback.GetIMUserCallback;

/**
 * What the message module offers the host app.
 */
public interface IMessageApi {

    /**
     * A new session list screen.
     */
    Fragment getSessionListFragment();

    int getTotalUnReadCount();

    /**
     * Signs the signed-in community user in to IM.
     */
    void login();

    void logout();

    /**
     * The answer comes back through the callback. In IMessageApiImpl it arrives on the main
     * thread.
     */
    void getIMUserInfo(int userId, GetIMUserCallback callback);

    void startP2PMessageActivity(Context context, String sessionID, String nickName);
}
