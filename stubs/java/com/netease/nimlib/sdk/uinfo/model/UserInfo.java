/*
 * Stand-in for the NetEase NIM SDK: messages live in memory (com.netease.nimlib.local.LocalIm).
 */
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
    String getAccount();

    String getName();

    String getAvatar();
}
