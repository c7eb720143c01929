/*
 * Parses the nested sample object of a response into typed fields, and getSampleData returns that
 * same nested object read again from the stored raw JSON.
 */
package com.melsatra.insta360air.api.apiresult.meta;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class UpdateSampleResultData extends BaseApiResultData {

    public int id;
    public String app;
    public int duration;
    public long size;
    public long create_timestamp;
    public String origin;
    public String thumb;
    public String md5;

    public UpdateSampleResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The sample object must be present; if it is missing, sample is null and the reads below
        // throw.
        JSONObject sample = data.getJSONObject("sample");
        id = sample.getInteger("id");
        app = sample.getString("app");
        duration = sample.getInteger("duration");
        size = sample.getLong("size");
        create_timestamp = sample.getLong("create_timestamp");
        origin = sample.getString("origin");
        thumb = sample.getString("thumb");
        md5 = sample.getString("md5");
    }

    /**
     * Reads from the stored data on each call rather than keeping the object found during parsing.
     */
    public JSONObject getSampleData() {
        return this.data.getJSONObject("sample");
    }
}
