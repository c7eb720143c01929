package com.netease.nim.custom;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * Base of the custom message attachments; each subclass parses the whole payload JSON of its
 * message.
 */
public abstract class CustomAttachment implements MsgAttachment {

    public void fromJson(String json) {
        // The whole JSON string goes to the subclass unparsed.
        parseData(json);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = packData();
        // With no packed data the result is null rather than an empty JSON object.
        return data == null ? null : data.toJSONString();
    }

    protected abstract void parseData(String data);

    protected abstract JSONObject packData();

    /**
     * Shown as the summary of the message in the session list.
     */
    public abstract String getTitle();

    /**
     * Null when the attachment carries no description.
     */
    public String getDescription() {
        return null;
    }
}
