/*
 * Stand-in for the NetEase NIM UIKit (a source module, never published): only what the message
 * module calls, on the in-memory NIM stand-in.
 */
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class NimUIKitImpl {

    private static final UIKitOptions sOptions = new UIKitOptions();

    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> sViewHolders = new HashMap<>();

    private static final UserInfoProvider sUserInfoProvider = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            return NIMClient.getService(UserService.class).getUserInfo(account);
        }
    };

    public static UIKitOptions getOptions() {
        return sOptions;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return sUserInfoProvider;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        sViewHolders.put(attach, viewHolder);
    }

    /**
     * The row class registered for this attachment class, or null.
     */
    public static Class<? extends MsgViewHolderBase> getMsgItemViewHolder(Class<? extends MsgAttachment> attach) {
        return sViewHolders.get(attach);
    }
}
