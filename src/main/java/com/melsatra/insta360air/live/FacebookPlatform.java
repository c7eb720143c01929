/*
 * Starts a Facebook live video and hands its stream URL back through a LiveListener. check() calls
 * getUrl(), which first fetches the user id through FbUtil when info has none, and then
 * startLive() either reuses a stored live id or creates a new live video. getLive() asks the Graph
 * API for the stored video and reuses its stream_url only while its status is LIVE; an error, a
 * parse failure or any other status falls through to createLive(). createLive() posts to the page,
 * group or user timeline chosen by shareTo, and on success it stores the new id in the shared
 * OnLiveStartEvent and saves it before notifying the listener. All Graph calls run asynchronously,
 * so results arrive only through the listener.
 */
package com.melsatra.insta360air.live;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.FbLiveIdEvent;
import com.melsatra.insta360air.event.OnLiveStartEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.fb.FbLiveInfo;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.melsatra.insta360air.service.camera.setting.CaptureResolution;
import com.melsatra.insta360air.util.FbUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatform implements LivePlatform {

    private Context mContext;
    private LiveListener listener;
    private FbLiveInfo info;
    private CallbackManager mCallbackManager;

    /**
     * Encoding preset sent as encoding_settings when a video is created, fixed once in the
     * constructor.
     */
    private FacebookSettingsIdentifier mIdentifier;
    private AirCaptureManager.CaptureMode mCaptureMode;

    /**
     * Maps each capture resolution to the identifier string sent to Facebook for
     * encoding_settings.
     */
    enum FacebookSettingsIdentifier{
        EQUIRECT_720P("equirect_720p_aac_30fps"),//720P
        EQUIRECT_1080P("equirect_1080p_aac_30fps"),//960P
        EQUIRECT_1280P("equirect_1280p_aac_30fps"),//1280P
        EQUIRECT_1440P("equirect_1440p_aac_30fps");//1440P

        public String identifier;
        FacebookSettingsIdentifier(String identifier){
            this.identifier = identifier;
        }
    }

    @Override
    public String getName() {
        return "Facebook";
    }

    @Override
    public void clear() {

    }

    @Override
    public void stopRecieveEvent() {

    }

    FacebookPlatform(Context context, LiveListener listener, FbLiveInfo info, AirCaptureManager.CaptureMode captureMode, CaptureResolution resolution) {
        this.mContext = context;
        this.setLiveListener(listener);
        this.info = info;
        mCallbackManager = CallbackManager.Factory.create();
        mCaptureMode = captureMode;
        // 960P capture maps to EQUIRECT_1080P; any resolution other than 720P, 960P or 1280P,
        // including null, falls back to the 1440p preset.
        if (resolution == CaptureResolution.CAPTURE_720P) {
            mIdentifier = FacebookSettingsIdentifier.EQUIRECT_720P;
        } else if (resolution == CaptureResolution.CAPTURE_960P) {
            mIdentifier = FacebookSettingsIdentifier.EQUIRECT_1080P;
        } else if (resolution == CaptureResolution.CAPTURE_1280P) {
            mIdentifier = FacebookSettingsIdentifier.EQUIRECT_1280P;
        } else {
            mIdentifier = FacebookSettingsIdentifier.EQUIRECT_1440P;
        }
    }

    @Override
    public void getUrl() {
        if(TextUtils.isEmpty(info.getUserId())){
            FbUtil.getUserId(new FbUtil.FbIdListener() {
                @Override
                public void onGetId(String id) {
                    // Stored in info so a later getUrl on the same info skips the lookup.
                    info.setUserId(id);
                    startLive();
                }

                @Override
                public void onErrorCode(int code) {
                    // Code 0 gives the bare network error text; any other code is appended, e.g.
                    // code 5 gives the text followed by "(5)".
                    if(code==0){
                        listener.onError(mContext.getString(R.string.network_error));
                    }else{
                        listener.onError(mContext.getString(R.string.network_error) + "(" + code + ")");
                    }

                }
            });
        }else{
            startLive();
        }
    }

    /**
     * Always returns true; the real outcome arrives later through the listener.
     */
    @Override
    public boolean check() {
        getUrl();
        return true;
    }

    @Override
    public void pause() {

    }

    @Override
    public void setLiveListener(LiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void overLive() {
    }

    /**
     * A stored live id is tried first so an existing video can be reused instead of creating
     * another one.
     */
    private void startLive() {
        if (!TextUtils.isEmpty(info.getLiveId())) {
            getLive(info.getLiveId());
        } else {
            createLive();
        }
    }



    /**
     * Fetches the live video object by id and reuses its stream_url only if its status is LIVE.
     */
    private void getLive(final String id) {
        AccessToken token;

        // shareTo 2 targets a page: the request is signed with the page's own access token,
        // wrapped with the app id and user id; other targets use the logged-in user's token.
        if(info.getShareTo()==2){
            token = new AccessToken(
                    info.getPage().getAccessToken(),
                    mContext.getString(R.string.facebook_app_id),
                    info.getUserId(),
                    null,
                    null,
                    null,
                    null,
                    null);
        }else{
            token = AccessToken.getCurrentAccessToken();
        }

        GraphRequest request = new GraphRequest(
                token,
                "/" + id,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            try {
                                JSONObject object = response.getJSONObject();
                                if (object.getString("status").equals("LIVE")) {
                                    String url = object.getString("stream_url");
                                    // Announces the reused id with the same event createLive posts
                                    // for a new one, then reports ready and success.
                                    EventBus.getDefault().post(new FbLiveIdEvent(id));
                                    listener.ready(url);
                                    listener.livingMsg("success");
                                }else{
                                    // A status other than LIVE, a missing field or an error
                                    // response all fall back to creating a new video.
                                    createLive();
                                }
                            } catch (JSONException e) {
                                createLive();
                            }
                        } else {
                            createLive();
                        }
                    }
                });
        request.executeAsync();
    }


    /**
     * Builds the POST parameters, picks the target node and token from shareTo, then creates the
     * video under /{target}/live_videos.
     */
    private void createLive() {

        Bundle parameters = new Bundle();
        // 如果标题为空，使用默认标题
        if (TextUtils.isEmpty(info.getTitle())) {
            parameters.putString("description", mContext.getString(R.string.live_title));
        } else {
            parameters.putString("description", info.getTitle());
        }
        // 设置直播存档保存
        parameters.putBoolean("save_vod", true);
        // Preset chosen by the constructor from the capture resolution.
        parameters.putString("encoding_settings", mIdentifier.identifier);
        Logger.getLogger(FacebookPlatform.class).i("ldh" + mIdentifier);
        // 需要根据拍摄模式来区分
        if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
            parameters.putBoolean("is_spherical", true);
        } else if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            parameters.putBoolean("is_spherical", false);
        }
        AccessToken token;
        String sendto;
        if(info.getShareTo()==2){
            sendto = info.getPage().getId();
            token = new AccessToken(
                    info.getPage().getAccessToken(),
                    mContext.getString(R.string.facebook_app_id),
                    info.getUserId(),
                    null,
                    null,
                    null,
                    null,
                    null);
        }else if(info.getShareTo()==1){
            // shareTo 1 posts to the group id with the user's token; any other value posts to the
            // user's own timeline with a privacy setting.
            sendto = info.getGroup().getId();
            token = AccessToken.getCurrentAccessToken();
        }else{
            JSONObject privacyJson = new JSONObject();
            int value = 0;
            try {
                // Two-step mapping: privacy id "0" becomes 2 and EVERYONE, "1" becomes 1 and
                // ALL_FRIENDS, "2" becomes 0 and SELF; any other id becomes -1 and takes the
                // default branch.
                switch (info.getTimeLine().getPrivacyId()) {
                    case "0":
                        value = 2;
                        break;
                    case "1":
                        value = 1;
                        break;
                    case "2":
                        value = 0;
                        break;
                    default:
                        value = -1;
                }
                switch (value) {
                    case 0:
                        privacyJson.put("value", "SELF");
                        break;
                    case 1:
                        privacyJson.put("value", "ALL_FRIENDS");
                        break;
                    case 2:
                        privacyJson.put("value", "EVERYONE");
                        break;
                    default:
                        // 未知的隐私设置，默认好友可见
                        privacyJson.put("value", "ALL_FRIENDS");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            parameters.putString("privacy", privacyJson.toString());
            sendto = info.getUserId();
            token = AccessToken.getCurrentAccessToken();
        }
        GraphRequest request = new GraphRequest(
                token,
                "/" + sendto + "/live_videos",
                parameters,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.i("result",response.toString());
                        if (response.getError() == null) {
                            // A success response without stream_url leads to no listener call.
                            if (response.getJSONObject().has("stream_url")) {
                                String url = null;
                                try {
                                    url = response.getJSONObject().getString("stream_url");
                                    String id = response.getJSONObject().getString("id");
                                    info.setLiveId(id);
                                    // The last record value restarts at 0 for a new video;
                                    // LiveManager.saveLive updates it later and getFbCount reads
                                    // it.
                                    info.setLastRecord(0L);
                                    // Writes the updated info into the shared OnLiveStartEvent and
                                    // persists it for this capture mode, so the next start can
                                    // call getLive with this id.
                                    OnLiveStartEvent onLiveStartEvent = LivePlatformManager.getInstance().getOnLiveStartEvent();
                                    onLiveStartEvent.setFbLiveInfo(info);
                                    onLiveStartEvent.save(mContext, mCaptureMode);
                                    LivePlatformManager.getInstance().setOnLiveStartEvent(onLiveStartEvent);
                                    EventBus.getDefault().post(new FbLiveIdEvent(id));
                                    listener.ready(url);
                                    listener.livingMsg("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    listener.onError(mContext.getString(R.string.network_error));
                                }

                            }
                        } else {
                            Logger.getLogger(getClass()).i("ldh", response.getError().toString());
                            // The Graph error code is appended in parentheses to the network error
                            // text.
                            listener.onError(mContext.getString(R.string.network_error) + "(" + response.getError().getErrorCode() + ")");
                        }
                    }
                }
        );
        request.executeAsync();
    }

    /**
     * Gives callers the CallbackManager created in the constructor.
     */
    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }
}
