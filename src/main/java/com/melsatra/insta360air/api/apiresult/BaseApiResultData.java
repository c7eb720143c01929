/*
 * Base for typed API results: the constructor stores the raw JSON, then calls the subclass's
 * parseData to fill that subclass's public fields from it.
 */
package com.melsatra.insta360air.api.apiresult;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public abstract class BaseApiResultData implements Serializable {

    protected JSONObject data;

    public BaseApiResultData(JSONObject data) {
        this.data = data;
        // This runs before subclass field initializers, so a parsed field given an initializer
        // would be overwritten after parsing.
        parseData(data);
    }

    public JSONObject getData() {
        return data;
    }

    protected abstract void parseData(JSONObject data);
}
