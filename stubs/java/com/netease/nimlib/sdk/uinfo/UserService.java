/*
 * Stand-in for the NetEase NIM SDK: messages live in memory (com.netease.nimlib.local.LocalIm).
 */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public interface UserService {
    /**
     * Null for an account the server does not know.
     */
    NimUserInfo getUserInfo(String account);
}
