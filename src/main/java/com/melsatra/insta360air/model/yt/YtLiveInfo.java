/*
 * Holds the details of one account's live broadcast and converts them between a YouTube
 * LiveBroadcast, a JSONObject and plain getters and setters. The details are the account name and
 * type, the broadcast id, the title, the scheduled start and end, the stream id and the RTMP URL.
 * toJson writes all eight values under the same keys the JSONObject constructor reads back, so a
 * saved object round-trips. reset and setBroadcast both empty the stream id and RTMP URL, so
 * callers must set those after applying a broadcast.
 */
package com.melsatra.insta360air.model.yt;

import com.google.api.services.youtube.model.LiveBroadcast;

import org.json.JSONException;
import org.json.JSONObject;

public class YtLiveInfo {

    /**
     * Every field starts as "" or 0 so that keys missing from the JSON, or fields never set, stay
     * non-null.
     */
    private String accountName = "";
    private String title = "";
    private String accountType = "";
    private String broadcastId = "";
    private long startTime = 0;
    private long endTime = 0;
    private String rtmpUrl = "";
    private String streamId = "";

    /**
     * Keeps only the account identity; reset then clears every broadcast and stream field.
     */
    public YtLiveInfo(String accountName, String accountType) {
        this.accountName = accountName;
        this.accountType = accountType;
        reset();
    }

    /**
     * Each key is read only when present. A value of the wrong type throws JSONException, which is
     * printed, and that field and every field read after it keep their initial values.
     */
    public YtLiveInfo(JSONObject jsonObject) {
        try {
            if (jsonObject.has("accountName")) {
                this.accountName = jsonObject.getString("accountName");
            }
            if (jsonObject.has("accountType")) {
                this.accountType = jsonObject.getString("accountType");
            }
            if (jsonObject.has("title")) {
                this.title = jsonObject.getString("title");
            }
            if (jsonObject.has("broadcastId")) {
                this.broadcastId = jsonObject.getString("broadcastId");
            }
            if (jsonObject.has("startTime")) {
                this.startTime = jsonObject.getLong("startTime");
            }
            if (jsonObject.has("endTime")) {
                this.endTime = jsonObject.getLong("endTime");
            }
            if (jsonObject.has("rtmpUrl")) {
                this.rtmpUrl = jsonObject.getString("rtmpUrl");
            }
            if (jsonObject.has("streamId")) {
                this.streamId = jsonObject.getString("streamId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears everything except accountName and accountType, so the same account can be reused for
     * a new broadcast.
     */
    public void reset() {
        this.title = "";
        this.broadcastId = "";
        this.startTime = 0;
        this.endTime = 0;
        this.streamId = "";
        this.rtmpUrl = "";
    }

    /**
     * Expects the broadcast to carry a snippet with a scheduled start time. The times are DateTime
     * values in milliseconds since the epoch.
     */
    public void setBroadcast(LiveBroadcast broadcast) {
        setBroadcastId(broadcast.getId());
        setTitle(broadcast.getSnippet().getTitle());
        setStartTime(broadcast.getSnippet().getScheduledStartTime().getValue());
        // Without a scheduled end the endTime is cleared to 0.
        if (broadcast.getSnippet().getScheduledEndTime() != null) {
            setEndTime(broadcast.getSnippet().getScheduledEndTime().getValue());
        } else {
            setEndTime(0);
        }
        // Emptied so a stream id or RTMP URL from an earlier broadcast does not stay paired with
        // this one.
        setRtmpUrl("");
        setStreamId("");
    }

    /**
     * The keys match those read by the JSONObject constructor; long times are stored as JSON
     * numbers and read back with getLong.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountName", accountName);
            jsonObject.put("accountType", accountType);
            jsonObject.put("title", title);
            jsonObject.put("broadcastId", broadcastId);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("rtmpUrl", rtmpUrl);
            jsonObject.put("streamId", streamId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }
}
