/*
 * Asks the server for upload storage keys for a set of files, identified by their md5 sums. All
 * sums go in one request as a single array.
 */
package com.melsatra.insta360air.api.packapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.work_upload.GenerateKeyResultData;
import com.melsatra.insta360air.api.httpapi.WorkUploadHttpApi;
import com.melsatra.insta360air.api.support.ApiFactory;

import rx.Observable;

/**
 * Storage keys for uploading works, one item per file md5.
 */
public class WorkUploadApi {

    public static Observable generateKey(String[] md5Arr) {
        // The order of md5Arr is kept and duplicates are sent as they are. An empty input sends an
        // empty array, and a null md5Arr throws NullPointerException in the loop.
        JSONArray md5s = new JSONArray();
        for (String md5 : md5Arr) {
            md5s.add(md5);
        }
        JSONObject param = new JSONObject();
        param.put("md5", md5s);
        WorkUploadHttpApi api = ApiFactory.getInstaApi(WorkUploadHttpApi.class);
        return ApiHelper.packInsta(api.generateKey(param),
                GenerateKeyResultData.class);
    }
}
