/*
 * Wraps the customer-support endpoints. Each method builds the JSON body first and passes the call
 * through ApiHelper.packInsta. Unlike the account wrappers, these get their HTTP interface from
 * ApiFactory.getInstaApi. getCustomerServiceLink adds the app's language to the caller's
 * parameters. applyUploadLogKey emits UploadStorageResultData, and uploadLog sends a log URL.
 */
package com.melsatra.insta360air.api.packapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.EmptyApiResultData;
import com.melsatra.insta360air.api.apiresult.customer.GetcustomerServiceLinkResultData;
import com.melsatra.insta360air.api.apiresult.work_upload.UploadStorageResultData;
import com.melsatra.insta360air.api.httpapi.CustomerHttpApi;
import com.melsatra.insta360air.api.support.ApiFactory;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.model.CustomerServiceParam;
import com.melsatra.insta360air.model.Feedback;

import java.util.Locale;

import rx.Observable;

public class CustomerApi {

    public static Observable feedback(Feedback feedback) {
        JSONObject param = new JSONObject();
        // The Feedback object goes in unchanged under the "feedback" key, and fastjson serializes
        // it along with the rest of the body.
        param.put("feedback", feedback);
        CustomerHttpApi api = ApiFactory.getInstaApi(CustomerHttpApi.class);
        // Uses the untyped packInsta, so subscribers get the raw data field, not a result class.
        return ApiHelper.packInsta(api.feedback(param));
    }

    public static Observable getCustomerServiceLink(CustomerServiceParam param, String token) {
        // JSON.toJSON turns the bean into a JSONObject so that extra keys can be added. The cast
        // holds only if the param serializes as an object.
        JSONObject paramJSONObject = (JSONObject) JSON.toJSON(param);
        AirApplication app = (AirApplication) Singleton.get(AirApplication.class);
        Locale locale = app.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        // Any language code that contains zh keeps its value, and every other code becomes en. For
        // example, fr becomes en while zh stays zh.
        if (!lang.contains("zh")) {
            lang = "en";
        }
        paramJSONObject.put("lang", lang);
        CustomerHttpApi api = ApiFactory.getInstaApi(CustomerHttpApi.class);
        return ApiHelper.packInsta(api.getcustomerServiceLink(paramJSONObject, token),
                GetcustomerServiceLinkResultData.class);
    }

    public static Observable applyUploadLogKey(String token) {
        // The key request sends an empty JSON object, so the token header is the only input.
        JSONObject paramJSONObject = new JSONObject();
        CustomerHttpApi api = ApiFactory.getInstaApi(CustomerHttpApi.class);
        return ApiHelper.packInsta(api.applyUploadLogKey(paramJSONObject, token),
                UploadStorageResultData.class);
    }

    public static Observable uploadLog(String url, String token) {
        JSONObject paramJSONObject = new JSONObject();
        // The body holds just log_url, for example the URL of a log file already uploaded with the
        // storage data from applyUploadLogKey.
        paramJSONObject.put("log_url", url);
        CustomerHttpApi api = ApiFactory.getInstaApi(CustomerHttpApi.class);
        return ApiHelper.packInsta(api.uploadLog(paramJSONObject, token),
                EmptyApiResultData.class);
    }

}
