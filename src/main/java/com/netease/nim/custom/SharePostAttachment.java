/*
 * Turns a share-post custom message payload into a typed bean of display and action data, which
 * view holders read through getCustomMsgBean. getTitle reads through that bean, so parseData must
 * have run before it is called.
 */
package com.netease.nim.custom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.netease.nim.custom.bean.CustomMsgBean;
import com.netease.nim.custom.bean.SharePostActionData;
import com.netease.nim.custom.bean.SharePostDisplayData;

public class SharePostAttachment extends CustomAttachment {
    private CustomMsgBean<SharePostDisplayData, SharePostActionData> mCustomMsgBean;

    @Override
    protected void parseData(String data) {
        // The anonymous TypeReference subclass keeps both generic arguments, so fastjson builds
        // the display and action data as their concrete types.
        mCustomMsgBean = JSON.parseObject(data.toString(), new TypeReference<CustomMsgBean<SharePostDisplayData, SharePostActionData>>() {
        });
    }

    @Override
    protected JSONObject packData() {
        return null;
    }

    public CustomMsgBean<SharePostDisplayData, SharePostActionData> getCustomMsgBean() {
        return mCustomMsgBean;
    }

    @Override
    public String getTitle() {
        // Throws NullPointerException if the bean, its display or its display data is null.
        return mCustomMsgBean.getDisplay().getData().getTitle();
    }

    @Override
    public String getDescription() {
        // Uses the base class description; no field of the bean is read.
        return super.getDescription();
    }
}
