/*
 * Holds the view used for a cover image, a distance, a vertical field of view and three Euler
 * angles, and converts it to and from a flat JSON object. getApiCoverData and toJson use the same
 * five key names, so passing the output of toJson back through getApiCoverData gives the same five
 * values.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCoverData {
    /**
     * The 0.0 defaults only remain on instances built directly, because getApiCoverData assigns
     * all five fields.
     */
    public double distance = 0.0;
    public double eulerz = 0.0;
    public double eulery = 0.0;
    public double yfov = 0.0;
    public double eulerx = 0.0;

    public static ApiCoverData getApiCoverData(JSONObject jsonObject) {
        ApiCoverData apiCoverData = null;
        if (jsonObject != null) {
            apiCoverData = new ApiCoverData();
        } else {
            return null;
        }

        // Unlike the other parsers there is no containsKey check here, so the input is expected to
        // carry all five keys.
        apiCoverData.distance = jsonObject.getDouble("distance");
        apiCoverData.yfov = jsonObject.getDouble("yfov");
        // "euler.x" is one literal key containing a dot, not a path into a nested "euler" object;
        // fastjson looks keys up by exact name.
        apiCoverData.eulerx = jsonObject.getDouble("euler.x");
        apiCoverData.eulery = jsonObject.getDouble("euler.y");
        apiCoverData.eulerz = jsonObject.getDouble("euler.z");

        return apiCoverData;
    }

    /**
     * Returns null for a null argument; otherwise it writes the same literal keys that
     * getApiCoverData reads.
     */
    public static JSONObject toJson(ApiCoverData apiCoverData) {
        JSONObject jsonObject = null;
        if (apiCoverData != null) {
            jsonObject = new JSONObject();
        }else{
            return null;
        }

        jsonObject.put("distance", apiCoverData.distance);
        jsonObject.put("yfov", apiCoverData.yfov);
        jsonObject.put("euler.x", apiCoverData.eulerx);
        jsonObject.put("euler.y", apiCoverData.eulery);
        jsonObject.put("euler.z", apiCoverData.eulerz);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ApiCoverData{" +
                "distance=" + distance +
                ", eulerz=" + eulerz +
                ", eulery=" + eulery +
                ", yfov=" + yfov +
                ", eulerx=" + eulerx +
                '}';
    }
}
