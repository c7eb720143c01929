/*
 * Supplies the messaging module with services from the host app. Follow, report, user home page
 * and single-post actions go to the community API from ApiFactory. Report, home page and
 * single-post calls also pass the "message" entry tag. Web pages, toasts and confirm dialogs are
 * built from the app's own activity and view classes. Retrofit comes from RetrofitFactory, and the
 * current user's id, account and country come from app-wide singletons.
 */
package com.melsatra.insta360air.app.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.melsatra.insta360.message.IMessageDependency;
import com.melsatra.insta360.message.callback.DialogActionCallBack;
import com.melsatra.insta360.message.callback.FollowCallback;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.RetrofitFactory;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.ApiFactory;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;

import retrofit2.Retrofit;

public class MessageDependencyImpl implements IMessageDependency {

    /**
     * Source tag passed to the community API calls that accept one, marking the messaging module
     * as where the action started.
     */
    private static String entry = "message";

    @Override
    public void doFollow(int userID, FollowCallback callback) {
        ApiFactory.getInstance().getCommunityApi().doFollow(userID);
        // doFollowSuccess runs as soon as doFollow returns, and this method never reports a
        // failure to the callback.
        callback.doFollowSuccess();
    }

    @Override
    public void report(Context context, String type, String id) {
        ApiFactory.getInstance().getCommunityApi().showReportDialog(context, type, id, entry);
    }

    @Override
    public void openUserHomePage(Context context, int userID, String nickName) {
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(context, userID, nickName, entry);
    }

    @Override
    public void openUriByWebview(Context context, String uri, String title) {
        Intent intent = new Intent(context, WebPageActivity.class);
        // These extra keys must match the keys WebPageActivity reads, or the page opens without
        // its title or URL.
        intent.putExtra("title", title);
        intent.putExtra("url", uri);
        context.startActivity(intent);
    }

    @Override
    public void openSinglePostPage(Context context, String postID) {
        // The false and true flags are passed through unchanged from this entry point.
        ApiFactory.getInstance().getCommunityApi().launchSinglePostListActivity(context, postID, false,true, entry);
    }

    @Override
    public Retrofit getRetrofit() {
        return RetrofitFactory.getInstaOpenApiRetrofit();
    }

    @Override
    public void showAirToast(Context context, String message) {
        AirToast airToast = new AirToast();
        airToast.setInfoText(message);
        // The context is cast to Activity, so passing an application or service context throws
        // ClassCastException.
        airToast.showBelowHeaderBar((Activity) context);
    }

    @Override
    public void showConfirmDialog(Activity activity, String description, final DialogActionCallBack callBack) {
        final AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setIcon(R.mipmap.all_ic_problem);
        airConfirmDialog.setDescription(description);
        airConfirmDialog.setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
            @Override
            public void onConfirmClicked() {
                // A null callBack is allowed: the dialog still shows, and the button clicks then
                // trigger nothing beyond the dialog itself.
                if (callBack != null) {
                    callBack.doConfirm();
                }
            }

            @Override
            public void onCancelClicked() {
                if (callBack != null) {
                    callBack.doCancel();
                }
            }
        });
        // The cast requires a FragmentActivity, because the dialog is shown through the support
        // fragment manager under the tag "MESSAGE_DIALOG".
        airConfirmDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "MESSAGE_DIALOG");
    }

    @Override
    public int getCommunityUUID() {
        // -1 stands for no logged-in user: if LoginUser.getInstance() is null the result is -1,
        // otherwise it is that user's uid.
        return LoginUser.getInstance() == null ? -1 : LoginUser.getInstance().getUid();
    }

    @Override
    public String getCommunityAccount() {
        // Null means no logged-in user, matching the -1 returned by getCommunityUUID.
        return LoginUser.getInstance() == null ? null : LoginUser.getInstance().getAccount();
    }

    @Override
    public String getCountry() {
        // The country from a fetched location result is preferred, and mCountry is returned only
        // while mFetchLocationResultData is still null.
        return AirApplication.getInstance().mFetchLocationResultData == null ? AirApplication.getInstance().mCountry :AirApplication.getInstance().mFetchLocationResultData.country;
    }

}
