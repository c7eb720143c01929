/*
 * Turns a webview custom message payload into a typed bean of display and action data, which view
 * holders read through getCustomMsgBean. getTitle and getDescription both read the bean's display
 * data, so parseData must have filled it before they are called.
 */
package com.netease.nim.custom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.netease.nim.custom.bean.CustomMsgBean;
import com.netease.nim.custom.bean.WebviewActionData;
import com.netease.nim.custom.bean.WebviewDisplayData;

public class WebviewAttachment extends CustomAttachment {
    private CustomMsgBean<WebviewDisplayData, WebviewActionData> mCustomMsgBean;

    public CustomMsgBean<WebviewDisplayData, WebviewActionData> getCustomMsgBean() {
        return mCustomMsgBean;
    }

    @Override
    protected void parseData(String data) {
        mCustomMsgBean = JSON.parseObject(data, new TypeReference<CustomMsgBean<WebviewDisplayData, WebviewActionData>>() {
        });
    }

    @Override
    protected JSONObject packData() {
        return null;
    }

    @Override
    public String getTitle() {
        return mCustomMsgBean.getDisplay().getData().getTitle();
    }

    @Override
    public String getDescription() {
        // Like getTitle, this throws NullPointerException when the bean, its display or its
        // display data is null.
        return mCustomMsgBean.getDisplay().getData().getDescription();
    }
}
