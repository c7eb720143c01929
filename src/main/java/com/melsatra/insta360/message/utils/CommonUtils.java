/*
 * Decides whether an account is official by reading the "is_official" flag from that user's
 * extension JSON.
 */
package com.melsatra.insta360.message.utils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * Returns false when the user is unknown or has no extension. It also returns false when the
     * JSON fails to parse, lacks the key or holds a non-boolean value, because getBoolean throws
     * JSONException. For example, {"is_official":true} gives true. The cast assumes the provider
     * returns NimUserInfo.
     */
    public static boolean isOffical(String account) {
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);

        if (userInfo != null) {
            NimUserInfo nimUserInfo = (NimUserInfo) userInfo;
            String extersion = nimUserInfo.getExtension();
            if (extersion != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(extersion);
                    if (jsonObject != null)
                        return jsonObject.getBoolean("is_official");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
