/*
 * Stand-in for the NetEase NIM SDK: an account known to the in-memory server. Name, avatar and
 * extension come from the app server in the real SDK; nothing registers them here, so they are null.
 */
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

class LocalUser implements NimUserInfo {
    private final String account;

    LocalUser(String account) {
        this.account = account;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getExtension() {
        return null;
    }
}
