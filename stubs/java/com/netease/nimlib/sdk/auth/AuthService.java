/*
 * Stand-in for the NetEase NIM SDK: messages live in memory (com.netease.nimlib.local.LocalIm).
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
