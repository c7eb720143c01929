/*
 * Parses a service agreement message in the constructor. It reads the English and default strings
 * from both the "url" object and the "description" object, then refresh_code and timestamp.
 */
package com.melsatra.insta360air.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed from JSON with "refresh_code", "timestamp", a "url" object and a "description" object,
 * each of the latter holding "service_agreement_en" and "service_agreement".
 */
public class ServiceAgreement {

    public String service_agreement_en;
    public String service_agreement;
    public String desc_service_agreement_en;
    public String desc_service_agreement;
    public int refresh_code;
    public long timestamp;

    public ServiceAgreement(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject url_json = jsonObject.getJSONObject("url");
            service_agreement_en = url_json.getString("service_agreement_en");
            service_agreement = url_json.getString("service_agreement");
            JSONObject des_json = jsonObject.getJSONObject("description");
            desc_service_agreement_en = des_json.getString("service_agreement_en");
            desc_service_agreement = des_json.getString("service_agreement");
            refresh_code = jsonObject.getInt("refresh_code");
            timestamp = jsonObject.getLong("timestamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
