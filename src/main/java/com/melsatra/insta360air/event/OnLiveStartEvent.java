/*
 * Describes the live platform and destination, and persists that choice in settings as JSON. save
 * serialises the fields with toJson under a LIVE or LIVE_ANIMATION key and stores the platform on
 * its own; getLocal reads the matching key back and rebuilds the event through the private JSON
 * constructor, or returns a default with an empty path when nothing is stored. The FbLiveInfo,
 * YtLiveInfo and WbLiveInfo objects are optional and round-trip only when present.
 */
package com.melsatra.insta360air.event;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.fb.FbLiveInfo;
import com.melsatra.insta360air.model.weibo.WbLiveInfo;
import com.melsatra.insta360air.model.yt.YtLiveInfo;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.melsatra.insta360air.util.SettingsPerf;

import org.json.JSONException;
import org.json.JSONObject;

public class OnLiveStartEvent {
    private int platform;
    private String livePath;
    private FbLiveInfo fbLiveInfo;
    private YtLiveInfo ytLiveInfo;
    private WbLiveInfo mWbLiveInfo;

    /**
     * A missing platform or livePath key throws a JSONException that is only printed, leaving
     * livePath and every info object null; platform is still filled in below.
     */
    private OnLiveStartEvent(String data) {
        try {
            JSONObject object = new JSONObject(data);
            platform = object.getInt("platform");
            // Strips every backslash from the stored path, e.g. a\/b becomes a/b.
            livePath = object.getString("livePath").replace("\\", "");
            if (object.has("fbLiveInfo")) {
                fbLiveInfo = new FbLiveInfo(object.getJSONObject("fbLiveInfo"));
            }

            if (object.has("ytLiveInfo")) {
                ytLiveInfo = new YtLiveInfo(object.getJSONObject("ytLiveInfo"));
            }

            if (object.has("wb_live_info_cache")) {// wb
                mWbLiveInfo = WbLiveInfo.getCacheWbLiveInfo (object.getJSONObject("wb_live_info_cache").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs unconditionally, so the platform parsed from the JSON is always replaced by the
        // separately stored platform setting that save writes alongside it.
        platform = SettingsPerf.getLivePlatform(AirApplication.getInstance()) ;

        Logger.getLogger(getClass()).i("ldh",toJson());

    }

    public OnLiveStartEvent(int platform, String livePath) {
        this.platform = platform;
        this.livePath = livePath;
    }

    /**
     * Sets livePath to an empty string so a saved copy keeps the livePath key that the JSON
     * constructor requires.
     */
    public OnLiveStartEvent(int platform, FbLiveInfo fbLiveInfo) {
        this.platform = platform;
        this.livePath = "";
        this.fbLiveInfo = fbLiveInfo;
    }

    public OnLiveStartEvent(int platform, YtLiveInfo ytLiveInfo) {
        this.platform = platform;
        this.livePath = "";
        this.ytLiveInfo = ytLiveInfo;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getLivePath() {
        return livePath;
    }

    public void setLivePath(String livePath) {
        this.livePath = livePath;
    }

    public FbLiveInfo getFbLiveInfo() {
        return fbLiveInfo;
    }

    public void setFbLiveInfo(FbLiveInfo fbLiveInfo) {
        this.fbLiveInfo = fbLiveInfo;
    }

    public YtLiveInfo getYtLiveInfo() {
        return ytLiveInfo;
    }

    /**
     * Replaces the YtLiveInfo and immediately persists the whole event under the same mode rules
     * as save.
     */
    public void saveYtLiveInfo(YtLiveInfo ytLiveInfo, Context context, AirCaptureManager.CaptureMode mode){
        this.ytLiveInfo = ytLiveInfo;
        save(context, mode);
    }

    public void setWbLiveInfo(WbLiveInfo wbLiveInfo) {
        this.mWbLiveInfo = wbLiveInfo;
    }

    public WbLiveInfo getWbLiveInfo() {
        return mWbLiveInfo;
    }

    /**
     * 存在本地
     */
    public void save(Context context, AirCaptureManager.CaptureMode mode){
        // Only LIVE and LIVE_ANIMATION store the JSON; any other mode skips it but still
        // overwrites the stored platform, which getLocal's rebuild later uses.
        JSONObject json = toJson();
        if (mode == AirCaptureManager.CaptureMode.LIVE){
            SettingsPerf.setLiveInfo(context, json.toString());
        }else if (mode == AirCaptureManager.CaptureMode.LIVE_ANIMATION){
            SettingsPerf.setLiveAnimationInfo(context, json.toString());
        }
        SettingsPerf.setLivePlatform(context, platform);
    }

    /**
     * 根据本地存储生成
     * @param context
     * @return
     */
    public static OnLiveStartEvent getLocal(Context context, AirCaptureManager.CaptureMode mode){
        String json = null;
        if (mode == AirCaptureManager.CaptureMode.LIVE){
            json = (SettingsPerf.getLiveInfo(context));
        }else if (mode == AirCaptureManager.CaptureMode.LIVE_ANIMATION){
            json = SettingsPerf.getLiveAnimationInfo(context);
        }
        // With no stored JSON, or a mode other than the two above, the default platform is 1 when
        // hideFacebookLive is set and 0 otherwise, both with an empty path.
        if (TextUtils.isEmpty(json)){
            if (AirApplication.hideFacebookLive) {
                return new OnLiveStartEvent(1, "");
            }
            else{
                return new OnLiveStartEvent(0, "");
            }
        }
        OnLiveStartEvent liveStartEvent = new OnLiveStartEvent(json);
        return liveStartEvent;
    }

    /**
     * Info objects are written only when non-null; on a JSONException the object is returned
     * holding whatever was added before the failure.
     */
    public JSONObject toJson() {
        JSONObject livestartEventJson = new JSONObject();
        try {
            livestartEventJson.put("platform", platform);
            livestartEventJson.put("livePath", livePath);
            if (fbLiveInfo != null) {
                livestartEventJson.put("fbLiveInfo", fbLiveInfo.toJson());
            }
            if (ytLiveInfo != null) {
                livestartEventJson.put("ytLiveInfo", ytLiveInfo.toJson());
            }
            if (mWbLiveInfo != null) {
                livestartEventJson.put("wb_live_info_cache", mWbLiveInfo.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return livestartEventJson;
    }
}
