/*
 * Wraps an undo-follow response as one boolean, flag, read from the data object. With no "flag"
 * key it stays false, so absence and an explicit false look the same.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * UndoFollowResultData
 */
public class UndoFollowResultData extends BaseApiResultData {

    /**
     * flag
     */
    public boolean flag;

    public UndoFollowResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // flag
        if (data.containsKey("flag")) {
            flag = data.getBoolean("flag");
        }
    }

    @Override
    public String toString() {
        return "UndoFollowResultData{" +
                "flag=" + flag +
                '}';
    }
}
