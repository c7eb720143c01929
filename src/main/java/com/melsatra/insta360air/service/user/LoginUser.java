/*
 * Keeps the signed-in user as one static instance and mirrors its fields into AppValue storage so
 * a session outlives the process. A sign-in or bind calls build(), whose constructor writes every
 * field to storage. On launch resume() reads them back and rebuilds the instance, and clean()
 * drops the instance and most of its stored values. Until build() or a successful resume() has
 * run, getInstance() returns null, so callers must treat null as signed out.
 */
package com.melsatra.insta360air.service.user;

import android.os.Environment;

import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.util.FileKit;

public class LoginUser {

    private static LoginUser instance;

    private String account;
    private String userToken;
    private int uid;
    private String mPasswordTag;
    private String mAvatarUrl;

    static public LoginUser getInstance() {
        return instance;
    }

    static public void resume() {
        String account = AppValue.get("LOGIN_USER_ACCOUNT");
        String token = AppValue.get("LOGIN_USER_TOKEN");
        int uid = AppValue.getAsInt("LOGIN_USER_UID", 0);
        String passwordTag = AppValue.get("LOGIN_PASSWORD_TAG");
        String avatar = AppValue.get("LOGIN_USER_AVATAR_URL");
        // Without a token, or with uid 0, nothing is built and the instance stays null; a stored
        // account alone never restores a session.
        if (token != null && uid != 0) {
            build(account, token, uid, passwordTag ,avatar);
        }
    }

    public static LoginUser build(String account, String token, int uid, String passwordTag,String avatar) {
        LoginUser.instance = new LoginUser(account, token, uid,passwordTag,avatar);
        return LoginUser.instance;
    }

    /**
     * A user known by account and token only, as the older email sign-in and sign-up return them;
     * with uid 0 the session is not restored by resume() on the next launch.
     */
    public static LoginUser build(String account, String token) {
        return build(account, token, 0, null, null);
    }

    public static void clean() {
        // Does nothing when nobody is signed in. The account key is left in storage, but resume()
        // needs both token and uid, so the next launch starts signed out.
        if (LoginUser.instance != null) {
            LoginUser.instance = null;
            AppValue.remove("LOGIN_USER_TOKEN");
            AppValue.remove("LOGIN_USER_UID");
            AppValue.remove("LOGIN_PASSWORD_TAG");
            AppValue.remove("LOGIN_USER_AVATAR_URL");

            // Also deletes the user's cached share data on external storage.
            String cacheFilePath = Environment.getExternalStorageDirectory() + "/Insta360Air/cache/user/userShare.json";
            FileKit.deleteFile(cacheFilePath);
        }
    }

    public LoginUser(String account,String token, int uid, String passwordTag,String avatar) {
        this.account = account;
        this.userToken = token;
        this.uid = uid;
        this.mPasswordTag = passwordTag;
        this.mAvatarUrl = avatar;
        // Each build(), the two-argument form included, writes all five keys from its arguments,
        // so storage matches the latest instance.
        AppValue.set("LOGIN_USER_ACCOUNT", account);
        AppValue.set("LOGIN_USER_TOKEN", token);
        AppValue.setAsInt("LOGIN_USER_UID", uid);
        AppValue.set("LOGIN_PASSWORD_TAG", passwordTag);
        AppValue.set("LOGIN_USER_AVATAR_URL",mAvatarUrl);
    }

    public String getAccount() {
        return this.account;
    }

    public String getUserToken() {
        return userToken;
    }

    public int getUid() {
        return uid;
    }

    public String getPasswordTag() {
        return mPasswordTag;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
        // Stored at once so that a later resume() brings back the new avatar.
        AppValue.set("LOGIN_USER_AVATAR_URL",mAvatarUrl);
    }
}
