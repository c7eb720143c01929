/*
 * Settings row that binds or unbinds a Weibo account through the Weibo SDK's SSO login. The row's
 * value text is the account name, derived from the stored access token each time it is read, or an
 * unbound label when the token has expired. A tap shows a logout confirmation for a live token and
 * starts login otherwise. Login keeps an SsoHandler so the host can forward its activity result
 * through onLoginResult, and both successful login and logout post WeiboBindEvent.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.WeiboBindEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;
import com.melsatra.insta360air.widget.toast.InstaToast;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.greenrobot.eventbus.EventBus;

public class Item_weibo_binding extends SettingItem {

    Logger sLogger = Logger.getLogger(Item_weibo_binding.class);

    /**
     * Cached display name for the bound account, or null when no unexpired token is stored;
     * refreshed by updateWeiboAccount.
     */
    private String account;
    /**
     * Non-null only between starting login and its first callback; onLoginResult forwards results
     * only while it is set, and drops them otherwise.
     */
    private SsoHandler mSsoHandler;

    public Item_weibo_binding() {
        id = Ids.weibo_binding;
        valueActive = false;
        type = TYPE_DEFAULT;
        // Fills account at construction, so showLogoutDialog has a name even before getValueText
        // runs.
        updateWeiboAccount();
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.weibo_bind);
    }

    @Override
    public String getValueText() {
        updateWeiboAccount();
        return account != null ? account : StrKit.getString(R.string.fb_unbind);
    }

    private void updateWeiboAccount() {
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(AirApplication.getInstance());
        // A token counts as bound only while its expiry time is after the current time; for
        // example, expiry 1,000 and now 2,000 give a null account and the unbind label.
        if (token.getExpiresTime() > System.currentTimeMillis()) {
            // logged in: use the stored user name
            this.account = AppValue.get("userName");
            // if can not get user name
            if (account == null) {
                // Falls back to the token's uid when no user name was saved.
                account = token.getUid();
            }
        } else {
            this.account = null;
        }
    }

    @Override
    public void doAction(SettingFragment fragment) {
        sLogger.d("weibo login expiresTime: " + AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getExpiresTime());
        sLogger.d("weibo login current: " + System.currentTimeMillis());
        // Uses the same expiry test as updateWeiboAccount, so the logout dialog appears only when
        // the row shows a bound account.
        long expiresTime = AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getExpiresTime();
        if (expiresTime > System.currentTimeMillis()) {
            showLogoutDialog(fragment);
        } else {
            // start weibo login
            login(fragment.getActivity());
        }
    }

    private void showLogoutDialog(final SettingFragment fragment) {
        CommonConfirmDialog dialog = new CommonConfirmDialog();
        // The description is formatted with the account field, as set by the last
        // updateWeiboAccount call.
        dialog.configureDialog(StrKit.getString(R.string.cancel_authorization),
                StrKit.getString(R.string.cancel_authorization_desc_general, account, StrKit.getString(R.string.weibo_title)),
                StrKit.getString(R.string.sure),
                StrKit.getString(R.string.cancel),
                R.mipmap.all_ic_problem);
        dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                // logout weibo
                logout();
            }

            @Override
            public void onCommonConfirmDialogCancel() {
            }
        });
        dialog.show(fragment.getFragmentManager());
    }

    public void login(final Activity activity) {
        // A new handler replaces any earlier one, so only the latest login receives forwarded
        // results.
        mSsoHandler = new SsoHandler(activity);
        mSsoHandler.authorize(new WbAuthListener() {

            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                sLogger.d("weibo login success");
                mSsoHandler = null;
                // An invalid session is ignored: nothing is stored and no event is posted.
                if (oauth2AccessToken.isSessionValid()) {
                    // Writes back the freshly authorized token and uses the user name from its bundle.
                    AccessTokenKeeper.writeAccessToken(activity, oauth2AccessToken);
                    String name = oauth2AccessToken.getBundle().getString("userName");
                    AppValue.set("userName", name);
                    EventBus.getDefault().post(new WeiboBindEvent());
                }
            }

            @Override
            public void cancel() {
                sLogger.d("weibo login cancel");
                mSsoHandler = null;
            }

            @Override
            public void onFailure(WbConnectErrorMessage e) {
                sLogger.d("weibo login fail");
                mSsoHandler = null;
                // The error code string is parsed to an int and shown with the login_tip message
                // naming Weibo.
                InstaToast.makeText(activity, Integer.parseInt(e.getErrorCode()), StrKit.getString(R.string.login_tip, StrKit.getString(R.string.weibo_title)), 3).show();
            }
        });
    }

    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void logout() {
        AccessTokenKeeper.clear(AirApplication.getInstance());
        // Recomputes account from the now-cleared token store before subscribers are notified.
        updateWeiboAccount();
        EventBus.getDefault().post(new WeiboBindEvent());
    }
}
