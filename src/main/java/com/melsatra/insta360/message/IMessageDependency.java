package com.melsatra.insta360.message;

import android.app.Activity;
import android.content.Context;

import com.melsatra.insta360.message.callback.DialogActionCallBack;
import com.melsatra.insta360.message.callback.FollowCallback;

import retrofit2.Retrofit;

/**
 * What the message module needs from the host app: community pages, dialogs, the network and the
 * signed-in community user.
 */
public interface IMessageDependency {

    /**
     * FollowCallback has only a success method, so a follow that fails is never reported back to
     * the caller.
     */
    void doFollow(int userID, FollowCallback callback);

    /**
     * P2PMessageActivity passes "user" as type and the community user id, as text, as id.
     */
    void report(Context context, String type, String id);

    void openUserHomePage(Context context, int userID, String nickName);

    void openUriByWebview(Context context, String uri, String title);

    void openSinglePostPage(Context context, String postID);

    /**
     * The Retrofit of the app server, for MessageService.
     */
    Retrofit getRetrofit();

    void showAirToast(Context context, String message);

    /**
     * The user's choice comes back as doConfirm or doCancel.
     */
    void showConfirmDialog(Activity activity, String description, DialogActionCallBack callBack);

    /**
     * The id of the signed-in community user, -1 when nobody is signed in.
     */
    int getCommunityUUID();

    String getCommunityAccount();

    String getCountry();
}
