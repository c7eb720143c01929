/*
 * Holds five doubles (a distance, a yfov value and three Euler components) and converts them to
 * and from a fastjson object whose Euler keys use the dotted names "euler.x", "euler.y" and
 * "euler.z". toJson and getApiCoverData use the same five keys, so a round trip keeps every value.
 * Both return null when given null instead of throwing.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;

/*
{
    "distance": 2.5000000000000004,
    "euler.z": 0.13199999999999998,
    "euler.y": -1.3830476486065632,
    "yfov": 0.7494490246027905,
    "euler.x": 2.592
}
 */
public class ApiCoverData {
    public double distance;
    public double eulerz;
    public double eulery;
    public double yfov;
    public double eulerx;
    public static JSONObject toJson(ApiCoverData apiCoverData) {
        JSONObject coverDataJson = null;
        if (apiCoverData != null) {
            coverDataJson = new JSONObject();
            coverDataJson.put("distance", apiCoverData.distance);
            coverDataJson.put("yfov", apiCoverData.yfov);
            coverDataJson.put("euler.x", apiCoverData.eulerx);
            coverDataJson.put("euler.y", apiCoverData.eulery);
            coverDataJson.put("euler.z", apiCoverData.eulerz);
        }
        return coverDataJson;
    }
    public static ApiCoverData getApiCoverData(JSONObject jsonObject) {
        ApiCoverData apiCoverData = null;
        if (jsonObject != null) {
        	apiCoverData = new ApiCoverData();
        	// Every key must be present: getDouble returns a boxed Double, null for a missing key,
        	// and unboxing that into the primitive field throws NullPointerException.
        	apiCoverData.distance = jsonObject.getDouble("distance");
        	apiCoverData.yfov = (jsonObject.getDouble("yfov"));
        	apiCoverData.eulerx = (jsonObject.getDouble("euler.x"));
        	apiCoverData.eulery = (jsonObject.getDouble("euler.y"));
        	apiCoverData.eulerz = (jsonObject.getDouble("euler.z"));
        }
        return apiCoverData;
    }
	@Override
	public String toString() {
		return "ApiCoverData{" + "distance=" + distance + ", eulerz=" + eulerz + ", eulery=" + eulery + ", yfov=" + yfov + ", eulerx=" + eulerx + '}';
	}
}
