/*
 * Copies string settings from the nested "info" object into fields named like their keys. Each key
 * is read only if present, so a missing one leaves its field null, and a missing "info" leaves
 * every field null.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class GetAvatarUploadInfoResultData extends BaseApiResultData {
    public String bucket;
    public String accessKeyId;
    public String securityToken;
    public String endpoint;
    public String accessKeySecret;
    public String region;
    public String key;
    public String url;
    public GetAvatarUploadInfoResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // fastjson's getString returns the value's string form, so a numeric value still fills a
        // String field.
        if (data.containsKey("info")) {
            JSONObject infoJobj = data.getJSONObject("info");
            // Each check-then-read pair is independent of the others, so the response may carry
            // any subset of the keys without affecting the rest.
            if(infoJobj.containsKey("bucket")){
                bucket = infoJobj.getString("bucket");;
            }
            if(infoJobj.containsKey("accessKeyId")){
                accessKeyId = infoJobj.getString("accessKeyId");;
            }
            if(infoJobj.containsKey("securityToken")){
                securityToken = infoJobj.getString("securityToken");;
            }
            if(infoJobj.containsKey("endpoint")){
                endpoint = infoJobj.getString("endpoint");;
            }
            if(infoJobj.containsKey("accessKeySecret")){
                accessKeySecret = infoJobj.getString("accessKeySecret");;
            }
            if(infoJobj.containsKey("region")){
                region = infoJobj.getString("region");;
            }
            if(infoJobj.containsKey("key")){
                key = infoJobj.getString("key");;
            }
            if(infoJobj.containsKey("url")){
                url = infoJobj.getString("url");;
            }
        }
    }

    @Override
    public String toString() {
        // Every field is printed inside quotes, so a null field appears as 'null' and cannot be
        // told from the literal text null.
        return "GetAvatarUploadInfoResultData{" +
                "bucket='" + bucket + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", securityToken='" + securityToken + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", region='" + region + '\'' +
                ", key='" + key + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
