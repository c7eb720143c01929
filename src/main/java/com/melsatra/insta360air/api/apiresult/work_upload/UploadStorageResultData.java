/*
 * Reads upload storage settings, including bucket, region, base URL and credentials, as plain
 * strings from the top level of the response.
 */
package com.melsatra.insta360air.api.apiresult.work_upload;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;
import com.melsatra.insta360air.log.Logger;

public class UploadStorageResultData extends BaseApiResultData {

    public String bucket;
    public String securityToken;
    public String baseUrl;
    public String secretKey;
    public String appKey;
    public String region;
    public String key;

    public UploadStorageResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Only the field names are logged; the values hold credentials
        Logger.getLogger("upload_log").d("-----data:" + data.keySet());
        Logger.getLogger("upload_log").d("-----data:" + data.keySet());

        // getString yields null for any missing key, so every field here is optional and none of
        // these reads throws.
        this.bucket = data.getString("bucket");
        this.securityToken = data.getString("securityToken");
        this.baseUrl = data.getString("baseUrl");
        this.secretKey = data.getString("secretKey");
        this.appKey = data.getString("appKey");
        this.region = data.getString("region");
        this.key = data.getString("key");
    }

    @Override
    public String toString() {
        // Unlike the key-only log lines in parseData, this string contains every value,
        // securityToken and secretKey included.
        return "UploadStorageResultData{" +
                "bucket='" + bucket + '\'' +
                ", securityToken='" + securityToken + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", appKey='" + appKey + '\'' +
                ", region='" + region + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
