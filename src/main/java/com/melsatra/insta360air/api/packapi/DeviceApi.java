/*
 * Camera lookups, activation and compatibility checks against the server, each returned as an
 * untyped Observable. Every method gets DeviceHttpApi from ApiFactory.getInstaApi and hands the
 * call, together with the result class it should be read into, to ApiHelper.packInsta. Most
 * methods first build a small JSON body. requestBackupSerial and compatibility_3k send none. No
 * state is kept between calls, so they can be made in any order. getCompatibility reads the
 * installed version through AirApplication, so the application instance must already exist.
 */
package com.melsatra.insta360air.api.packapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.device.ActivateResultData;
import com.melsatra.insta360air.api.apiresult.device.Compatibility3kResultData;
import com.melsatra.insta360air.api.apiresult.device.FindSerialByUUIDResultData;
import com.melsatra.insta360air.api.apiresult.device.FindUUIDBySerialResultData;
import com.melsatra.insta360air.api.apiresult.device.GetCompatibilityResultData;
import com.melsatra.insta360air.api.apiresult.device.IsActivatedResultData;
import com.melsatra.insta360air.api.apiresult.device.RequestBackupSerialResultData;
import com.melsatra.insta360air.api.httpapi.DeviceHttpApi;
import com.melsatra.insta360air.api.support.ApiFactory;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.util.Applicationkit;

import rx.Observable;

/**
 * Camera records on the server: serial and UUID recovery, activation, and which firmware and
 * phones work with this app.
 */
public class DeviceApi {

    /**
     * Gets the camera's UUID from its serial, the reverse of findSerialByUUID; the body holds only
     * the "serial" key.
     */
    public static Observable findUUIDBySerial(String serial) {
        JSONObject param = new JSONObject();
        param.put("serial", serial);
        DeviceHttpApi api = ApiFactory.getInstaApi(DeviceHttpApi.class);
        return ApiHelper.packInsta(api.findUUIDBySerial(param),
                FindUUIDBySerialResultData.class);
    }

    public static Observable findSerialByUUID(String uuid) {
        JSONObject param = new JSONObject();
        param.put("uuid", uuid);
        DeviceHttpApi api = ApiFactory.getInstaApi(DeviceHttpApi.class);
        return ApiHelper.packInsta(api.findSerialByUUID(param),
                FindSerialByUUIDResultData.class);
    }

    /**
     * An already activated camera fails with InstaErrorCode.DeviceActivated.
     */
    public static Observable activate(String serial) {
        // The body has the same single "serial" key as isActivated; only the endpoint and the
        // result type differ.
        JSONObject param = new JSONObject();
        param.put("serial", serial);
        DeviceHttpApi api = ApiFactory.getInstaApi(DeviceHttpApi.class);
        return ApiHelper.packInsta(api.activate(param),
                ActivateResultData.class);
    }

    public static Observable isActivated(String serial) {
        JSONObject param = new JSONObject();
        param.put("serial", serial);
        DeviceHttpApi api = ApiFactory.getInstaApi(DeviceHttpApi.class);
        return ApiHelper.packInsta(api.isActivated(param),
                IsActivatedResultData.class);
    }

    /**
     * The camera firmware versions that work with this app version.
     */
    public static Observable getCompatibility() {
        JSONObject param = new JSONObject();
        // The version is read from the running app rather than passed in, so the answer is for the
        // installed build.
        param.put("app_version", Applicationkit.getVersion(AirApplication.getInstance()));
        DeviceHttpApi api = ApiFactory.getInstaApi(DeviceHttpApi.class);
        return ApiHelper.packInsta(api.getCompatibility(param),
                GetCompatibilityResultData.class);
    }

    /**
     * No body is sent; whatever the server returns is read as RequestBackupSerialResultData.
     */
    public static Observable requestBackupSerial() {
        DeviceHttpApi api = ApiFactory.getInstaApi(DeviceHttpApi.class);
        return ApiHelper.packInsta(api.requestBackupSerial(),
                RequestBackupSerialResultData.class);
    }

    /**
     * The phone models that can record 3K.
     */
    public static Observable compatibility_3k() {
        DeviceHttpApi api = ApiFactory.getInstaApi(DeviceHttpApi.class);
        return ApiHelper.packInsta(api.compatibility_3k(),
                Compatibility3kResultData.class);
    }
}
