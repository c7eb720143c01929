package com.melsatra.insta360air.api.packapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.upgrade.FwUpgradeResultData;
import com.melsatra.insta360air.api.apiresult.upgrade.RecordServiceAgreementData;
import com.melsatra.insta360air.api.apiresult.upgrade.UpgradeResultData;
import com.melsatra.insta360air.api.apiresult.upgrade.UpgradeServiceAgreementData;
import com.melsatra.insta360air.api.httpapi.UpgradeHttpApi;
import com.melsatra.insta360air.api.support.ApiConfig;
import com.melsatra.insta360air.api.support.ApiFactory;

import rx.Observable;

/**
 * Latest app and firmware versions, and the service agreement accepted per camera.
 */
public class UpgradeApi {

    /**
     * The latest app version, asked with the installed version name.
     */
    public static Observable upgradeApp(String version) {
        JSONObject param = new JSONObject();
        // The app's source goes under "app". upgradeFirmware sends the devices source under the
        // same key.
        param.put("app", ApiConfig.INSTA_API_SOURCE);
        param.put("version", version);
        UpgradeHttpApi api = ApiFactory.getInstaApi(UpgradeHttpApi.class);
        return ApiHelper.packInsta(api.upgradeApp(param),
                UpgradeResultData.class);
    }

    /**
     * The latest camera firmware, asked with the camera's firmware version name.
     */
    public static Observable upgradeFirmware(String firmwareVersion) {
        JSONObject param = new JSONObject();
        // Same request shape as upgradeApp; only the "app" value and the result type differ.
        param.put("app", ApiConfig.INSTA_API_DEVICES_SOURCE);
        param.put("version", firmwareVersion);
        UpgradeHttpApi api = ApiFactory.getInstaApi(UpgradeHttpApi.class);
        return ApiHelper.packInsta(api.upgradeFirmware(param),
                FwUpgradeResultData.class);
    }

    public static Observable upgradeServiceAgreement() {
        JSONObject param = new JSONObject();
        // No serial is sent, so the answer is the same for every camera.
        param.put("app", ApiConfig.INSTA_API_SOURCE);
        UpgradeHttpApi api = ApiFactory.getInstaApi(UpgradeHttpApi.class);
        return ApiHelper.packInsta(api.upgradeServiceAgreement(param),
                UpgradeServiceAgreementData.class);
    }

    /**
     * Records that the agreement of the given timestamp was accepted for the camera serial.
     */
    public static Observable recordServiceAgreement(String serial, long timestamp) {
        JSONObject param = new JSONObject();
        param.put("serial", serial);
        // Must be the agreement's own timestamp, the one that identifies which agreement was
        // accepted.
        param.put("timestamp", timestamp);
        UpgradeHttpApi api = ApiFactory.getInstaApi(UpgradeHttpApi.class);
        return ApiHelper.packInsta(api.recoredServiceAgreement(param),
                RecordServiceAgreementData.class);
    }
}
