/*
 * Chooses the attachment class for an incoming custom message from the type string inside its
 * action object. It then passes the whole payload to that attachment. A missing or unknown type,
 * or a failure while reading, gives null.
 */
package com.netease.nim.custom.parse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.custom.CustomAttachment;
import com.netease.nim.custom.SharePostAttachment;
import com.netease.nim.custom.WebviewAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachParser implements MsgAttachmentParser {

    private static final String TYPE = "type";

    /**
     * The constant names are the wire values: toString returns share_post and webview.
     */
    enum MsgType {
        share_post,
        webview
    }

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;

        try {
            JSONObject object = JSON.parseObject(json);
            JSONObject actionJson = object.getJSONObject("action");

            // Starts empty, so a payload without an action object matches neither constant.
            String type = "";
            if (actionJson != null) {
                type = actionJson.getString("type");
            }

            // For {"action":{"type":"webview"}} this test fails and the next one creates a
            // WebviewAttachment; a null type fails both tests.
            if (MsgType.share_post.toString().equals(type)) {
                attachment = new SharePostAttachment();
            } else if (MsgType.webview.toString().equals(type)) {
                attachment = new WebviewAttachment();
            }

            if (attachment != null) {
                // If fromJson throws, the catch block still returns the attachment that was
                // already created.
                attachment.fromJson(json);
            }

        } catch (Exception e) {
            // malformed payloads yield no attachment
        }

        return attachment;
    }
}
