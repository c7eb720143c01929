/*
 * Builds upload information from the response in three steps. The "storage" object is re-parsed by
 * fastjson into an UploadStorage, each entry of the "results" object becomes an UploadItem keyed
 * by its md5, and an optional "cover" object becomes an ApiCover. The whole parse runs inside one
 * try block that catches every Exception and prints it, so a failure partway keeps the fields
 * already set.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiCover;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;
import com.melsatra.insta360air.model.upload.UploadItem;
import com.melsatra.insta360air.model.upload.UploadKeys;
import com.melsatra.insta360air.model.upload.UploadStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GenerateUploadKeyResultData extends BaseApiResultData {
    public UploadStorage storage;
    public List<UploadItem> uploadItems;
    public ApiCover cover;

    public GenerateUploadKeyResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // "storage" is required. getJSONObject returns null for a missing key, and the
            // toString call then throws, so storage, uploadItems and cover all stay null.
            JSONObject storageJSON = data.getJSONObject("storage");
            this.storage = JSON.parseObject(storageJSON.toString(), UploadStorage.class);

            // The list is created before "results" is read, so a missing "results" object leaves
            // it empty rather than null.
            this.uploadItems = new ArrayList<>();
            // "results" maps each file md5 to its upload item
            JSONObject results = data.getJSONObject("results");
            for (Iterator<String> iterator = results.keySet().iterator(); iterator.hasNext();) {
                String md5 = (String) iterator.next();
                JSONObject itemJSON = results.getJSONObject(md5);
                // "exist" must be present: a missing or JSON-null value makes getBoolean return
                // null, and unboxing throws. The loop then ends with only the earlier items added,
                // and cover is never read.
                boolean exist = itemJSON.getBoolean("exist");
                String identifier = itemJSON.getString("identifier");

                UploadKeys mUploadKeys = null;
                // "upload_keys" is optional; when it is absent the item is built with null keys.
                if (itemJSON.containsKey("upload_keys")) {
                    JSONObject uploadKeysJSON = itemJSON.getJSONObject("upload_keys");
                    mUploadKeys = new UploadKeys(uploadKeysJSON);
                }

                UploadItem mUploadItem = new UploadItem(md5, exist, identifier, mUploadKeys);
                this.uploadItems.add(mUploadItem);
            }
            if (data.containsKey("cover")) {
                cover = ApiCover.getApiCover(data.getJSONObject("cover"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("AirLog fuck " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "GenerateUploadKeyResultData{" +
                "storage=" + storage +
                ", uploadItems=" + uploadItems +
                ", cover=" + cover +
                '}';
    }
}
