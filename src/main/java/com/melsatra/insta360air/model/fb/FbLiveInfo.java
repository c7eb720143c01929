/*
 * Describes where a live broadcast is shared and survives a round trip through org.json for
 * storage. shareTo picks the target: each of the three plain constructors sets it together with
 * the matching Page, Group or TimeLine, and a Page or Group also supplies the userId. toJson and
 * the JSON constructor use the same keys and delegate to each target's own conversion. reset
 * clears only liveId and lastRecord, so the chosen target can be reused.
 */
package com.melsatra.insta360air.model.fb;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FbLiveInfo implements Serializable {

    private Page page;
    public static final int SHARE_TO_TIMELINE = 0;
    public static final int SHARE_TO_GROUP = 1;
    public static final int SHARE_TO_PAGE = 2;

    private int shareTo;// 直播分享位置 0 为自己的timeline ， 1为group 2 为page
    private String title;
    private Group group;
    private String userId;
    private String liveId;
    private TimeLine timeLine;
    private long lastRecord;

    public FbLiveInfo(JSONObject object) {
        try {
            // title is the only key read without a presence check. If it is missing, the
            // JSONException skips every later key and the object keeps default values.
            title = object.getString("title");
            if (object.has("userId")) {
                userId = object.getString("userId");
            }
            if (object.has("page")) {
                page = new Page(object.getJSONObject("page"));
            }
            if (object.has("group")) {
                group = new Group(object.getJSONObject("group"));
            }
            if (object.has("timeLine")) {
                timeLine = new TimeLine(object.getJSONObject("timeLine"));
            }
            if (object.has("shareTo")) {
                // An absent shareTo leaves 0, which equals SHARE_TO_TIMELINE.
                shareTo = object.getInt("shareTo");
            }
            if (object.has("liveId")) {
                liveId = object.getString("liveId");
            }
            if (object.has("lastRecord")) {
                lastRecord = object.getLong("lastRecord");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // org.json's put drops a key whose value is null, so a null title or userId is left
            // out. A null title then makes the JSON constructor fail when reading the object back.
            object.put("title", title);
            if (page != null) object.put("page", page.toJson());
            if (group != null) object.put("group", group.toJson());
            if (timeLine != null) {
                object.put("timeLine", timeLine.toJson());
            }
            if (liveId != null) {
                object.put("liveId", liveId);
            }
            object.put("lastRecord", lastRecord);
            object.put("userId", userId);
            object.put("shareTo", shareTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public FbLiveInfo(String title, Page page) {
        this.title = title;
        this.page = page;
        this.userId = page.getUserId();
        this.shareTo = SHARE_TO_PAGE;
    }

    public FbLiveInfo(String title, Group group) {
        this.title = title;
        this.group = group;
        this.userId = group.getUserId();
        this.shareTo = SHARE_TO_GROUP;
    }

    /**
     * The timeline target carries no user, so userId stays null with this constructor.
     */
    public FbLiveInfo(String title, TimeLine timeLine) {
        this.title = title;
        this.timeLine = timeLine;
        this.shareTo = SHARE_TO_TIMELINE;
    }

    /**
     * liveId becomes an empty string rather than null, so toJson still writes the key after a
     * reset.
     */
    public void reset() {
        liveId = "";
        lastRecord = 0L;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public int getShareTo() {
        return shareTo;
    }

    public void setShareTo(int shareTo) {
        this.shareTo = shareTo;
    }

    public TimeLine getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(TimeLine timeLine) {
        this.timeLine = timeLine;
    }

    public void setLastRecord(long lastRecord) {
        this.lastRecord = lastRecord;
    }

    public long getLastRecord() {
        return lastRecord;
    }
}
