/*
 * Holds the details of one Weibo live broadcast together with the vocabulary of the live proxy
 * API: endpoint constants, parameter-name enums for create, update, show and delete, and enums for
 * the string codes sent as values. toJson and getCacheWbLiveInfo form a cache round trip over
 * eight fields only: title, summary, width, height, id, rtmpUrl, errorCode and image. Every other
 * field comes back null or 0.
 */
package com.melsatra.insta360air.model.weibo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WbLiveInfo implements Serializable{

    public String mTitle;
    public int mWidth;
    public int mHeight;
    public String mSummary;
    public String mPublished;
    public String mImage;

    public String mReplay;

    public String mIsPanolive;// panolive 直播

    public String mId;
    public String mRtmpUrl;
    public String mRoomId;
    public String mStop;//是否终止
    public String mReplayUrl;

    public String mDetail;
    public String mUid;
    public String mUrl;
    public int mStatus;
    public String mCreateTime;
    public int mLiveViews;
    public int mTotalViews;
    public int mTotalStars;
    public int mErrorCode;

    /**
     * Endpoints for the four live operations, each matched by the key enum of the same name below.
     */
    public interface RequestPath {
        String CREATE = "https://api.weibo.com/2/proxy/live/create";
        String SHOW = "https://api.weibo.com/2/proxy/live/show";
        String UPDATE = "https://api.weibo.com/2/proxy/live/update";
        String DELETE = "https://api.weibo.com/2/proxy/live/delete";
    }

    /**
     * Parameter names for creating a live. getKeyName returns the exact wire name, for example
     * IS_PANOLIVE gives "is_panolive".
     */
    public enum CreateKey {
        AUTHORIZATION("Authorization"),
        TITLE("title"),
        WIDTH("width"),
        HEIGHT("height"),
        SUMMARY("summary"),
        PUBLISHED("published"),
        IMAGE("image"),
        REPLAY("replay"),
        IS_PANOLIVE("is_panolive");

        private String mKeyName;
        CreateKey(String keyName) {
            this.mKeyName = keyName;
        }

        public String getKeyName() {
            return mKeyName;
        }
    }

    /**
     * Parameter names for updating an existing live, which is picked by ID.
     */
    public enum UpdateKey {
        AUTHORIZATION("Authorization"),
        ID("id"),
        PUBLISHED("published"),
        TITLE("title"),
        SUMMARY("summary"),
        IMAGE("image"),
        STOP("stop"),
        REPLAY_URL("replay_url");

        private String mKeyName;
        UpdateKey(String keyName) {
            this.mKeyName = keyName;
        }

        public String getKeyName() {
            return mKeyName;
        }
    }

    /**
     * Parameter names for showing a live; the DETAIL value comes from the Details enum.
     */
    public enum ShowKey {
        AUTHORIZATION("Authorization"),
        ID("id"),
        DETAIL("detail");

        private String mKeyName;
        ShowKey(String keyName) {
            this.mKeyName = keyName;
        }

        public String getKeyName() {
            return mKeyName;
        }
    }

    /**
     * Deleting needs only the authorization and the live ID.
     */
    public enum DeleteKey {
        AUTHORIZATION("Authorization"),
        ID("id");

        private String mKeyName;
        DeleteKey(String keyName) {
            this.mKeyName = keyName;
        }

        public String getKeyName() {
            return mKeyName;
        }
    }


    /**
     * Values for the published parameter, sent as strings rather than numbers; the codes run 0 to
     * 2 in declaration order.
     */
    public enum Published {
        PUBLISHED("0"),
        ONLY_ME("1"),
        NOT_PUBLISEHED("2");

        private String mKeyName;
        Published(String keyName) {
            this.mKeyName = keyName;
        }

        public String getKeyName() {
            return mKeyName;
        }
    }

    /**
     * Replay, Ispanolive, Stop and Details all send "1" for yes and "0" for no, as strings.
     */
    public enum Replay {
        Yes("1"),
        No("0");

        private String mKeyName;
        Replay(String keyName) {
            this.mKeyName = keyName;
        }

        public String getKeyName() {
            return mKeyName;
        }
    }


    public enum Ispanolive {
        YES("1"),
        NO("0");

        private String mKeyName;
        Ispanolive(String keyName) {
            this.mKeyName = keyName;
        }

        public String getKeyName() {
            return mKeyName;
        }
    }


    public enum Stop {
        YES("1"),
        NO("0");

        private String mKeyName;
        Stop(String keyName) {
            this.mKeyName = keyName;
        }

        public String getKeyName() {
            return mKeyName;
        }
    }

    public enum Details {
        YES("1"),
        NO("0");

        private String mKeyName;
        Details(String keyName) {
            this.mKeyName = keyName;
        }

        public String getKeyName() {
            return mKeyName;
        }
    }

    /**
     * Builds the cache form that getCacheWbLiveInfo reads back. Android's org.json removes a key
     * when put gets a null value, so an unset title or id is absent from the result rather than
     * stored as null, and the reader then leaves it null. Width, height and errorCode are always
     * written, as 0 when unset.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("title",mTitle);
            jsonObject.put("summary",mSummary);
            jsonObject.put("width",mWidth);
            jsonObject.put("height",mHeight);
            jsonObject.put("id",mId);
            jsonObject.put("rtmpUrl",mRtmpUrl);
            jsonObject.put("errorCode",mErrorCode);
            jsonObject.put("image",mImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Always returns a new instance, and a null json gives one with every field unset. Each key is
     * read only when present. A JSONException is printed and stops reading, so fields read before
     * the bad entry keep their values: a non-numeric "width" keeps title and summary but leaves
     * height, id, rtmpUrl, image and errorCode unset. A malformed string leaves everything unset.
     */
    public static WbLiveInfo getCacheWbLiveInfo(String json) {
        WbLiveInfo wbLiveInfo = new WbLiveInfo();
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("title")) {
                    wbLiveInfo.mTitle = jsonObject.getString("title");
                }
                if (jsonObject.has("summary")) {
                    wbLiveInfo.mSummary = jsonObject.getString("summary");
                }
                if (jsonObject.has("width")) {
                    wbLiveInfo.mWidth = jsonObject.getInt("width");
                }
                if (jsonObject.has("height")) {
                    wbLiveInfo.mHeight = jsonObject.getInt("height");
                }
                if (jsonObject.has("id")) {
                    wbLiveInfo.mId = jsonObject.getString("id");
                }
                if (jsonObject.has("rtmpUrl")) {
                    wbLiveInfo.mRtmpUrl = jsonObject.getString("rtmpUrl");
                }
                if (jsonObject.has("image")) {
                    wbLiveInfo.mImage = jsonObject.getString("image");
                }
                if (jsonObject.has("errorCode")) {
                    wbLiveInfo.mErrorCode = jsonObject.getInt("errorCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wbLiveInfo;
    }


    /**
     * Prints every field, unlike toJson, which covers only the cached eight.
     */
    @Override
    public String toString() {
        return "WbLiveInfo{" +
                "mTitle='" + mTitle + '\'' +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mSummary='" + mSummary + '\'' +
                ", mPublished='" + mPublished + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mReplay='" + mReplay + '\'' +
                ", mIsPanolive='" + mIsPanolive + '\'' +
                ", mId='" + mId + '\'' +
                ", mRtmpUrl='" + mRtmpUrl + '\'' +
                ", mRoomId='" + mRoomId + '\'' +
                ", mStop='" + mStop + '\'' +
                ", mReplayUrl='" + mReplayUrl + '\'' +
                ", mDetail='" + mDetail + '\'' +
                ", mUid='" + mUid + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mStatus=" + mStatus +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mLiveViews=" + mLiveViews +
                ", mTotalViews=" + mTotalViews +
                ", mTotalStars=" + mTotalStars +
                ", mErrorCode=" + mErrorCode +
                '}';
    }
}
