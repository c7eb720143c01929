/*
 * Parses the JSON reply of a create-live call into id, room id, url and error code, and keeps the
 * raw text.
 */
package com.melsatra.insta360air.model.weibo;

import org.json.JSONException;
import org.json.JSONObject;

public class WbCreateLiveResult {
    public String mId;
    public String mRoomId;
    public String mUrl;
    public String liveResult;
    public int mErrorCode;

    /**
     * The raw text is stored before parsing, so it is kept even if parsing fails. Absent keys
     * leave earlier values in place, but a missing "error_code" resets mErrorCode to 0. For
     * example, {"id":"7"} yields mId "7" and error 0.
     */
    public void setLiveResult(String liveResult) {
        this.liveResult = liveResult;
        try {
            JSONObject jsonObject = new JSONObject(liveResult);
            if (jsonObject.has("url")) {
                mUrl = jsonObject.getString("url");
            }
            if (jsonObject.has("id")) {
                mId = jsonObject.getString("id");
            }
            if (jsonObject.has("room_id")) {
                mRoomId = jsonObject.getString("room_id");
            }
            if (jsonObject.has("error_code")) {
                mErrorCode = jsonObject.getInt("error_code");
            } else {
                mErrorCode = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "WbCreateLiveResult{" +
                "mId='" + mId + '\'' +
                ", mRoomId='" + mRoomId + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mErrorCode=" + mErrorCode +
                '}';
    }
}
