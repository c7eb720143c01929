/*
 * Parses the JSON reply of a show-live request into the broadcast's id, texts, owner, status,
 * creation time, view and star counts, and error code. toString prints these fields, together with
 * mUrl, for logging.
 */
package com.melsatra.insta360air.model.weibo;

import org.json.JSONException;
import org.json.JSONObject;

public class WbShowLiveResult {
    public String mId;
    public String mTitle;
    public String mSummary;
    public String mImage;
    public String mUrl;
    public String mUid;
    public int mStatus;
    public String mCreateTime;
    public int mLiveViews;
    public int mTotalViews;
    public int mTotalStars;
    public int mErrorCode;
    /**
     * Each field is set only when its key is present, so missing keys leave null strings and 0
     * counts. A malformed reply, or a value of the wrong type, is printed and stops parsing at
     * that point. With a non-numeric "status", id, title, summary, image and uid are kept, while
     * create_time and the three counts stay unset.
     */
    public WbShowLiveResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("id")) {
                mId = jsonObject.getString("id");
            }
            if (jsonObject.has("title")) {
                mTitle = jsonObject.getString("title");
            }
            if (jsonObject.has("summary")) {
                mSummary = jsonObject.getString("summary");
            }
            if (jsonObject.has("image")) {
                mImage = jsonObject.getString("image");
            }
            if (jsonObject.has("uid")) {
                mUid = jsonObject.getString("uid");
            }
            if (jsonObject.has("status")) {
                mStatus = jsonObject.getInt("status");
            }
            if (jsonObject.has("create_time")) {
                mCreateTime = jsonObject.getString("create_time");
            }
            if (jsonObject.has("live_views")) {
                mLiveViews = jsonObject.getInt("live_views");
            }
            if (jsonObject.has("total_views")) {
                mTotalViews = jsonObject.getInt("total_views");
            }
            if (jsonObject.has("total_stars")) {
                mTotalStars = jsonObject.getInt("total_stars");
            }

            // The error code is read after every other key. If parsing stops earlier, mErrorCode
            // keeps its default of 0 even when the reply holds an "error_code".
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
        return "WbShowLiveResult{" +
                "mId='" + mId + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mSummary='" + mSummary + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mUid='" + mUid + '\'' +
                ", mStatus=" + mStatus +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mLiveViews=" + mLiveViews +
                ", mTotalViews=" + mTotalViews +
                ", mTotalStars=" + mTotalStars +
                ", mErrorCode=" + mErrorCode +
                '}';
    }
}
