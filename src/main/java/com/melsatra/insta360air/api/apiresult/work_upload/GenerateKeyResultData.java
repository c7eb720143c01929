/*
 * Turns an upload key-generation response into an UploadStorage bound from "storage" and one
 * UploadItem per entry of "results", keyed by file MD5. Any exception during parsing is caught and
 * printed, which leaves whatever was set before the failure.
 */
package com.melsatra.insta360air.api.apiresult.work_upload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;
import com.melsatra.insta360air.model.upload.UploadItem;
import com.melsatra.insta360air.model.upload.UploadKeys;
import com.melsatra.insta360air.model.upload.UploadStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GenerateKeyResultData extends BaseApiResultData {

    public UploadStorage storage;
    public List<UploadItem> uploadItems;

    public GenerateKeyResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {

            JSONObject storageJson = data.getJSONObject("storage");
            // Re-serialises the storage object and binds it to UploadStorage. If "storage" is
            // absent, the toString call throws, and uploadItems stays null because it is created
            // afterwards.
            storage = JSON.parseObject(storageJson.toString(), UploadStorage.class);

            uploadItems = new ArrayList<>();

            JSONObject results = data.getJSONObject("results");
            Set<String> keySet = results.keySet();

            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {

                // Each key of "results" is taken as the file's MD5, and items are added in keySet
                // order.
                String md5 = iterator.next();
                JSONObject item = results.getJSONObject(md5);
                // An item lacking "exist" throws on unboxing and ends the loop, so only the items
                // added before it are kept.
                boolean exist = item.getBoolean("exist");
                String identifier = item.getString("identifier");
                UploadKeys uploadKey = null;
                // An item without "upload_keys" gets a null UploadKeys.
                if (item.containsKey("upload_keys")) {
                    JSONObject keys = item.getJSONObject("upload_keys");
                    uploadKey = new UploadKeys(keys);
                }

                UploadItem keyResult = new UploadItem(md5, exist, identifier, uploadKey);
                uploadItems.add(keyResult);

            }
        } catch (Exception e) {
            e.printStackTrace();

            System.out.println("AirLog fuck " + e.getMessage());
        }

    }


}
