/*
 * Runs the app's network requests on one background thread and reports the outcomes as EventBus
 * events, each tagged with an integer event id. Request methods put their arguments in a Bundle
 * and queue a Message on NetworkHandler. Its handleMessage picks a handle method by message code,
 * and that method runs a blocking request on this thread, so queued requests run one at a time in
 * the order they were sent. Log upload works as a chain instead: uploadLogs stores the file list
 * and an index in fields, and three subscriber methods walk each file through key request, storage
 * upload and URL report. The remaining public methods subscribe to API observables directly and
 * post their events from the callbacks.
 */
package com.melsatra.insta360air.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melsatra.insta360air.api.AirApi;
import com.melsatra.insta360air.api.AirRxNetworkHelper;
import com.melsatra.insta360air.api.apiresult.EmptyApiResultData;
import com.melsatra.insta360air.api.apiresult.recommend.DailySelectionResultData;
import com.melsatra.insta360air.api.apiresult.share.GetPanoImageResultData;
import com.melsatra.insta360air.api.apiresult.share.ShareDigResultData;
import com.melsatra.insta360air.api.apiresult.upgrade.FwUpgradeResultData;
import com.melsatra.insta360air.api.apiresult.upgrade.UpgradeResultData;
import com.melsatra.insta360air.api.apiresult.work_upload.UploadStorageResultData;
import com.melsatra.insta360air.api.httpapi.RecommendHttpApi;
import com.melsatra.insta360air.api.packapi.ApiHelper;
import com.melsatra.insta360air.api.packapi.CustomerApi;
import com.melsatra.insta360air.api.packapi.ShareApi;
import com.melsatra.insta360air.api.packapi.UpgradeApi;
import com.melsatra.insta360air.api.support.ApiFactory;
import com.melsatra.insta360air.api.support.ApiSubscribe;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.event.AirDailySelectionItemDetailEvent;
import com.melsatra.insta360air.event.AirDailySelectionItemDigEvent;
import com.melsatra.insta360air.event.AirUploadLogGetKeyResultEvent;
import com.melsatra.insta360air.event.AirUploadLogResultEvent;
import com.melsatra.insta360air.event.AirUploadLogSendUrlToServerResultEvent;
import com.melsatra.insta360air.event.AirUploadLogUploadResultEvent;
import com.melsatra.insta360air.event.AirWeiboGetPanoramaUrlEvent;
import com.melsatra.insta360air.event.GetServerApplicationVersionEvent;
import com.melsatra.insta360air.event.GetServerFirmwareVersionEvent;
import com.melsatra.insta360air.event.TestEvent;
import com.melsatra.insta360air.event.WbCreateLiveEvent;
import com.melsatra.insta360air.event.WbShowLiveEvent;
import com.melsatra.insta360air.event.WbUpdateLiveEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.weibo.WbCreateLiveResult;
import com.melsatra.insta360air.model.weibo.WbLiveInfo;
import com.melsatra.insta360air.model.weibo.WbShowLiveResult;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.upload.OssSimpleUpload;
import com.melsatra.insta360air.util.Applicationkit;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;

/**
 * A HandlerThread, so work queued through mHandler runs on its own looper. The thread must be
 * started and its looper prepared before any enqueueing method is called, because mHandler is
 * created only in onLooperPrepared.
 */
public class AirNetworkManager extends HandlerThread {

    public static final Logger logger = Logger.getLogger(AirNetworkManager.class);


    /**
     * Single shared instance, built on the first getInstance call.
     */
    private static AirNetworkManager mInstance = null;

    /**
     * Logger used by the live-stream requests below.
     */
    private static final Logger sLogger = Logger.getLogger(AirNetworkManager.class);

    private AirApplication mAirApplication;
    /**
     * Stays null until onLooperPrepared runs on the started thread. From then on it is the only
     * path into the request queue.
     */
    private NetworkHandler mHandler;

    /**
     * Event id of the log upload in progress. Each of the three upload subscriber methods ignores
     * result events that carry any other id.
     */
    private int mUploadLogEventId;
    /**
     * Files of the current upload, sent one at a time in array order.
     */
    private File[] mUploadLogFiles;

    /**
     * Position in mUploadLogFiles of the file being sent. uploadLogs resets it to 0, and it moves
     * forward only after that file's URL has been reported.
     */
    private int mUploadLogIndex;

    /**
     * Bundle keys shared by the public request methods and their handlers. KEY_ID carries the
     * event id that is echoed back in the posted event.
     */
    private final static String KEY_ID = "id";
    private final static String KEY_TEST = "test";

    /**
     * Message what codes. handleMessage maps each code to one handle method, and the switch drops
     * any other code.
     */
    private final static int NETWORK_REQUEST_TEST = 0;
    private final static int NETWORK_REQUEST_GET_SERVER_FIRMWARE_INFO = 1;
    private final static int NETWORK_REQUEST_GET_SERVER_APPLICATION_INFO = 2;
    private final static int WB_CREATE_LIVE = 3;
    private final static int WB_UDATE_LIVE = 4;
    private final static int WB_SHOW_LIVE = 5;

    private AirNetworkManager(String name, int priority) {
        super(name, priority);
        mAirApplication = AirApplication.getInstance();
        EventBus.getDefault().register(this);
    }

    /**
     * Lazily builds the thread named Network with priority 5. It does not start the thread, so the
     * caller must still call start().
     */
    public static AirNetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirNetworkManager("Network", 5);
        }
        return mInstance;
    }

    /**
     * The Handler is created here because its no-argument constructor binds to the current
     * thread's looper, which at this point belongs to this thread. Created on a caller's thread,
     * it would run the blocking requests there instead.
     */
    @Override
    protected void onLooperPrepared() {
        mHandler = new NetworkHandler();
        super.onLooperPrepared();
    }

    /**
     * Round-trip check: queues a fixed string under a fresh event id and returns that id.
     * handleTest echoes the string back in a TestEvent with error code 0.
     */
    public int test() {
        int eventId = mAirApplication.getEventId();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, eventId);
        bundle.putString(KEY_TEST, "test");
        mHandler.enqueueMsg(NETWORK_REQUEST_TEST, bundle);
        return eventId;
    }

    /**
     * Takes a fresh event id from the application, queues the firmware check and returns the id.
     * The caller matches it against the GetServerFirmwareVersionEvent that carries the same id.
     */
    public int getServerFirmwareInfo(String firmwareVersionName) {
        int eventId = mAirApplication.getEventId();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, eventId);
        bundle.putString("firmwareVersionName", firmwareVersionName);
        mHandler.enqueueMsg(NETWORK_REQUEST_GET_SERVER_FIRMWARE_INFO, bundle);
        return eventId;
    }

    /**
     * Same pattern for the app version check; the answer comes back as a
     * GetServerApplicationVersionEvent.
     */
    public int getServerApplicationInfo() {
        int eventId = mAirApplication.getEventId();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, eventId);
        mHandler.enqueueMsg(NETWORK_REQUEST_GET_SERVER_APPLICATION_INFO, bundle);
        return eventId;
    }





    /**
     * Unlike the methods above, the live-stream methods take their event id from the caller and
     * only queue the request. The WbLiveInfo travels in serialized form inside the Bundle.
     */
    public int wbCreateLive(int eventId, WbLiveInfo weiboLiveInfo){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, eventId);
        bundle.putSerializable("weiboLiveInfo", weiboLiveInfo);
        mHandler.enqueueMsg(WB_CREATE_LIVE, bundle);
        return eventId;
    }

    public int wbUpdateLive(int eventId, WbLiveInfo weiboLiveInfo){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, eventId);
        bundle.putSerializable("weiboLiveInfo", weiboLiveInfo);
        mHandler.enqueueMsg(WB_UDATE_LIVE, bundle);
        return eventId;
    }

    public int wbShowLive(int eventId, WbLiveInfo weiboLiveInfo){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, eventId);
        bundle.putSerializable("weiboLiveInfo", weiboLiveInfo);
        mHandler.enqueueMsg(WB_SHOW_LIVE, bundle);
        return eventId;
    }
    



    /**
     * Bound to the network thread's looper, so handleMessage, and every blocking HTTP call it
     * reaches, runs on that thread.
     */
    private class NetworkHandler extends Handler {

        /**
         * Wraps the bundle in a Message whose what is the work code and appends it to the queue.
         * The return value is false when the queue refuses the message, as when the looper is
         * exiting.
         */
        public boolean enqueueMsg(int work, Bundle mWorkBundle) {

            if (hasMessages(work)) {
            }

            Message msg = this.obtainMessage(work);
            msg.setData(mWorkBundle);

            return this.sendMessage(msg);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Bundle attached by enqueueMsg. Each handler reads KEY_ID from it to tag the
            // event it posts.
            Bundle mResultBundle = msg.getData();

            switch (msg.what) {
                case NETWORK_REQUEST_TEST:
                    handleTest(mResultBundle);
                    break;
                case NETWORK_REQUEST_GET_SERVER_FIRMWARE_INFO:
                    handleGetServerFirmwareInfo(mResultBundle);
                    break;
                case NETWORK_REQUEST_GET_SERVER_APPLICATION_INFO:
                    handleGetServerApplicationInfo(mResultBundle);
                    break;
                case WB_CREATE_LIVE:
                    handleWbCreateLive(mResultBundle);
                    break;
                case WB_UDATE_LIVE:
                    handleWbUpdateLive(mResultBundle);
                    break;
                case WB_SHOW_LIVE:
                    handleWbShowLive(mResultBundle);
                    break;
            }
        }

    }


    /**
     * Makes no network request; it only posts the queued string back with error code 0.
     */
    private void handleTest(final Bundle bundle) {
        TestEvent event = new TestEvent(bundle.getInt(KEY_ID));
        event.setTestString(bundle.getString(KEY_TEST));
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    private void handleGetServerFirmwareInfo(final Bundle bundle) {
        final String firmwareVersionName = bundle.getString("firmwareVersionName");
        // The camera check runs only when a version name was given. With a name but no camera, or
        // no camera info, -10000 is posted and no request goes out. With a null name the request
        // is still made.
        if (firmwareVersionName != null) {
            AirCamera airCamera = AirCamera.getInstance();
            if (airCamera == null || airCamera.getCameraInfo() == null) {
                GetServerFirmwareVersionEvent event = new GetServerFirmwareVersionEvent(bundle.getInt(KEY_ID));
                event.setErrorCode(-10000);
                EventBus.getDefault().post(event);
                return;
            }
        }

        // On success the result is stored on the application object and the notify flag is set
        // before 0 is posted, so listeners that read mFwUpgradeResultData when the event arrives
        // see the new data. Any error posts -10001.
        UpgradeApi.upgradeFirmware(firmwareVersionName).subscribe(new ApiSubscribe<FwUpgradeResultData>() {
            @Override
            public void onApiSuccess(FwUpgradeResultData fwUpgradeResultData) {
                mAirApplication.mFwUpgradeResultData = fwUpgradeResultData;
                mAirApplication.isFirmwareUpgradeNeedNotify = true;
                GetServerFirmwareVersionEvent event = new GetServerFirmwareVersionEvent(bundle.getInt(KEY_ID));
                event.setErrorCode(0);
                EventBus.getDefault().post(event);

            }

            @Override
            public void onError(Throwable e) {
                GetServerFirmwareVersionEvent event = new GetServerFirmwareVersionEvent(bundle.getInt(KEY_ID));
                event.setErrorCode(-10001);
                EventBus.getDefault().post(event);
            }
        });
    }

    private void handleGetServerApplicationInfo(final Bundle bundle) {
        // Sends the installed app version from Applicationkit.getVersion. On success the result is
        // kept on the application object and its version goes into the event with 0. On failure
        // -10010 is posted.
        UpgradeApi.upgradeApp(Applicationkit.getVersion(mAirApplication)).subscribe(new ApiSubscribe<UpgradeResultData>() {
                    @Override
                    public void onApiSuccess(UpgradeResultData upgradeResultData) {
                        mAirApplication.mUpgradeResultData = upgradeResultData;

                        GetServerApplicationVersionEvent event = new GetServerApplicationVersionEvent(bundle.getInt(KEY_ID));
                        event.setServerApplicationVersion(upgradeResultData.version);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(Throwable throwable) {
                        GetServerApplicationVersionEvent event = new GetServerApplicationVersionEvent(bundle.getInt(KEY_ID));
                        event.setErrorCode(-10010);
                        EventBus.getDefault().post(event);
                    }
                });
    }


    private void handleWbCreateLive(Bundle bundle){

        // Blocks this thread until the reply or a timeout. The outcome is posted as a
        // WbCreateLiveEvent under the caller's eventId.
        WbLiveInfo weiboLiveInfo = (WbLiveInfo)bundle.getSerializable("weiboLiveInfo");
        int eventId = bundle.getInt(KEY_ID);
        HttpPost httpPost = new HttpPost("https://api.weibo.com/2/proxy/live/create");
        sLogger.i("weibo live", "create with access token");
        // Authorization carries the stored access token in the form OAuth2 followed by a space and
        // the token.
        httpPost.addHeader(WbLiveInfo.UpdateKey.AUTHORIZATION.getKeyName(), "OAuth2 " +
                AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getToken());
        List<NameValuePair> params = new ArrayList<>();
        // Form fields for the create call. Width and height are turned into decimal text by string
        // concatenation, so a width of 1920 is sent as the text 1920.
        params.add(new BasicNameValuePair(WbLiveInfo.CreateKey.TITLE.getKeyName(), weiboLiveInfo.mTitle));
        params.add(new BasicNameValuePair(WbLiveInfo.CreateKey.WIDTH.getKeyName(), weiboLiveInfo.mWidth+""));
        params.add(new BasicNameValuePair(WbLiveInfo.CreateKey.HEIGHT.getKeyName(), weiboLiveInfo.mHeight+""));
        params.add(new BasicNameValuePair(WbLiveInfo.CreateKey.SUMMARY.getKeyName(), weiboLiveInfo.mSummary));
        params.add(new BasicNameValuePair(WbLiveInfo.CreateKey.IMAGE.getKeyName(), weiboLiveInfo.mImage));
        params.add(new BasicNameValuePair(WbLiveInfo.CreateKey.REPLAY.getKeyName(), weiboLiveInfo.mReplay));
        params.add(new BasicNameValuePair(WbLiveInfo.CreateKey.PUBLISHED.getKeyName(), weiboLiveInfo.mPublished));
        params.add(new BasicNameValuePair(WbLiveInfo.CreateKey.IS_PANOLIVE.getKeyName(), weiboLiveInfo.mIsPanolive));
        try {
            // Encodes the pairs as application/x-www-form-urlencoded in UTF-8, so non-ASCII titles
            // and summaries are percent-encoded.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpClient httpClient = new DefaultHttpClient();
            // Both values are in milliseconds: 10 s to connect, and 10 s without data while
            // reading.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

            HttpResponse response = httpClient.execute(httpPost);
            // Only HTTP 200 counts as success. The body text goes to
            // WbCreateLiveResult.setLiveResult, and the filled object travels in the event with
            // error code 0.
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                String strResult = EntityUtils.toString(response.getEntity());
                sLogger.i("weibo live", "creat success: "+strResult);
                WbCreateLiveResult weiboCreateResult = new WbCreateLiveResult();
                weiboCreateResult.setLiveResult(strResult);
                sLogger.i("weibo live", "weiboCreateResult: "+weiboCreateResult.toString());
                WbCreateLiveEvent event = new WbCreateLiveEvent(eventId, weiboCreateResult);
                event.setErrorCode(0);
                EventBus.getDefault().post(event);

            }else {
                // Any other status posts -9998 together with an empty result object, so listeners
                // get a result object on both paths.
                sLogger.i("weibo live", "create fail: errorCode: "+response.getStatusLine().getStatusCode());
                WbCreateLiveResult weiboCreateResult = new WbCreateLiveResult();
                WbCreateLiveEvent event = new WbCreateLiveEvent(eventId, weiboCreateResult);
                event.setErrorCode(-9998);
                EventBus.getDefault().post(event);
            }
        }catch (Exception e){
                // An exception raised anywhere in the try, from encoding through reading the body,
                // gets the same -9998 reply as a bad status.
                sLogger.i("weibo live", "create fail: Exception: "+e.getMessage());
                WbCreateLiveResult weiboCreateResult = new WbCreateLiveResult();
                WbCreateLiveEvent event = new WbCreateLiveEvent(eventId, weiboCreateResult);
                event.setErrorCode(-9998);
                EventBus.getDefault().post(event);
        }

    }

    /**
     * As in create, an exception here is logged and a WbUpdateLiveEvent with error code -9998 is
     * posted, so callers waiting on eventId still get a reply when the request throws.
     */
    private void handleWbUpdateLive(Bundle bundle){
        // Only the live id, published and stop values are read from the info and sent to the
        // update endpoint.
        WbLiveInfo weiboLiveInfo = (WbLiveInfo)bundle.getSerializable("weiboLiveInfo");
        int eventId = bundle.getInt(KEY_ID);
        HttpPost httpPost = new HttpPost("https://api.weibo.com/2/proxy/live/update");
        httpPost.addHeader(WbLiveInfo.ShowKey.AUTHORIZATION.getKeyName(), "OAuth2 " +
                AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getToken());
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(WbLiveInfo.UpdateKey.ID.getKeyName(), weiboLiveInfo.mId));
        params.add(new BasicNameValuePair(WbLiveInfo.UpdateKey.PUBLISHED.getKeyName(), weiboLiveInfo.mPublished));
        params.add(new BasicNameValuePair(WbLiveInfo.UpdateKey.STOP.getKeyName(), weiboLiveInfo.mStop));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

            HttpResponse response = httpClient.execute(httpPost);
            // Only status 200 counts. The body is logged but not parsed, so the event carries just
            // the error code.
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                String strResult = EntityUtils.toString(response.getEntity());
                sLogger.i("weibo live", "update success: "+strResult);
                WbUpdateLiveEvent event = new WbUpdateLiveEvent(eventId);
                event.setErrorCode(0);
                EventBus.getDefault().post(event);

            }else {
                WbUpdateLiveEvent event = new WbUpdateLiveEvent(eventId);
                event.setErrorCode(-9998);
                EventBus.getDefault().post(event);
                sLogger.i("weibo live", "update fail: errorCode: "+response.getStatusLine().getStatusCode());
            }
        }catch (ClientProtocolException e){
            e.printStackTrace();
            sLogger.i("weibo live", "update fail: e: "+e.getMessage());
            WbUpdateLiveEvent event = new WbUpdateLiveEvent(eventId);
            event.setErrorCode(-9998);
            EventBus.getDefault().post(event);
        }catch (IOException e){
            e.printStackTrace();
            sLogger.i("weibo live", "update fail: IOException: "+e.getMessage());
            WbUpdateLiveEvent event = new WbUpdateLiveEvent(eventId);
            event.setErrorCode(-9998);
            EventBus.getDefault().post(event);
        }
    }

    private void handleWbShowLive(Bundle bundle){
        sLogger.i("weibo live", "handleWbShowLive");
        // Taken when this request starts running on the thread, before the network call. Listeners
        // receive it only in a successful event.
        long endTime = System.currentTimeMillis();

        WbLiveInfo weiboLiveInfo = (WbLiveInfo)bundle.getSerializable("weiboLiveInfo");
        int eventId = bundle.getInt(KEY_ID);
        HttpPost httpPost = new HttpPost("https://api.weibo.com/2/proxy/live/show");
        httpPost.addHeader(WbLiveInfo.ShowKey.AUTHORIZATION.getKeyName(), "OAuth2 " +
                AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getToken());
        List<NameValuePair> params = new ArrayList<>();
        // Show sends just the live id and mDetail.
        params.add(new BasicNameValuePair(WbLiveInfo.ShowKey.ID.getKeyName(), weiboLiveInfo.mId));
        params.add(new BasicNameValuePair(WbLiveInfo.ShowKey.DETAIL.getKeyName(), weiboLiveInfo.mDetail));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

            HttpResponse response = httpClient.execute(httpPost);
            // On 200 the raw body goes to the WbShowLiveResult constructor. The parsed result, the
            // start time and error code 0 then go out together in one event.
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                String strResult = EntityUtils.toString(response.getEntity());
                sLogger.i("weibo live", "show success: "+strResult);
                WbShowLiveResult wbShowLiveResult = new WbShowLiveResult(strResult);
                WbShowLiveEvent event = new WbShowLiveEvent(eventId);
                event.setWbShowLiveResult(wbShowLiveResult);
                event.setEndTime(endTime);
                event.setErrorCode(0);
                EventBus.getDefault().post(event);

            }else {
                // Any other status posts -9998 without a result or a time.
                WbShowLiveEvent event = new WbShowLiveEvent(eventId);
                event.setErrorCode(-9998);
                EventBus.getDefault().post(event);
                sLogger.i("weibo live", "show fail: errorCode: "+response.getStatusLine().getStatusCode());
            }
        }catch (ClientProtocolException e){
            e.printStackTrace();
            sLogger.i("weibo live", "show fail: e: "+e.getMessage());
            WbShowLiveEvent event = new WbShowLiveEvent(eventId);
            event.setErrorCode(-9998);
            EventBus.getDefault().post(event);
        }catch (IOException e){
            e.printStackTrace();
            sLogger.i("weibo live", "show fail: IOException: "+e.getMessage());
            WbShowLiveEvent event = new WbShowLiveEvent(eventId);
            event.setErrorCode(-9998);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Starts a chain that sends the files one by one: key request, upload, URL report, then the
     * next file. Calling it again replaces the stored id, files and index, so late events for an
     * older id are ignored. The array must hold at least one file, because the first key result
     * reads index 0.
     */
    public void uploadLogs(int eventId, File[] logFiles) {
        mUploadLogEventId = eventId;
        mUploadLogFiles = logFiles;
        mUploadLogIndex = 0;
        uploadLogGetKey(mUploadLogEventId);
    }


    /**
     * Second step of the chain. With a key in hand it uploads the current file using the storage
     * data from the event. On failure it ends the chain, reporting the key error code together
     * with the files and the index reached.
     */
    @Subscribe
    public void onGetUploadLogKeyResult(final AirUploadLogGetKeyResultEvent event) {
        if (mUploadLogEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                uploadLogUpload(event.getEventId(), mUploadLogFiles[mUploadLogIndex], event.getUploadStorageResultData());
            } else {
                AirUploadLogResultEvent airUploadLogResultEvent = new AirUploadLogResultEvent(event.getEventId());
                airUploadLogResultEvent.setErrorCode(event.getErrorCode());
                airUploadLogResultEvent.setFiles(mUploadLogFiles);
                airUploadLogResultEvent.setCurrentIndex(mUploadLogIndex);
                EventBus.getDefault().post(airUploadLogResultEvent);
            }
        }
    }

    /**
     * Third step of the chain. After a successful upload it reports the stored file's address to
     * the server, passing along the same storage data. On failure it ends the chain with the
     * upload error code.
     */
    @Subscribe
    public void onDoUploadLogResult(final AirUploadLogUploadResultEvent event) {
        if (mUploadLogEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                uploadLogSendUrlToServer(event.getEventId(), event.getUploadStorageResultData());
            } else {
                AirUploadLogResultEvent airUploadLogResultEvent = new AirUploadLogResultEvent(event.getEventId());
                airUploadLogResultEvent.setErrorCode(event.getErrorCode());
                airUploadLogResultEvent.setFiles(mUploadLogFiles);
                airUploadLogResultEvent.setCurrentIndex(mUploadLogIndex);
                EventBus.getDefault().post(airUploadLogResultEvent);
            }
        }
    }

    /**
     * Final step for each file. On success it moves to the next file, or after the last file ends
     * the chain with 0. With three files the index goes 0, 1, 2; after the URL for index 2 is
     * reported, 2 < 2 is false, and the closing event carries currentIndex 2.
     */
    @Subscribe
    public void onSendLogUrlToServerResult(final AirUploadLogSendUrlToServerResultEvent event) {
        if (mUploadLogEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                if (mUploadLogIndex < mUploadLogFiles.length - 1) {
                    mUploadLogIndex++;
                    uploadLogGetKey(event.getEventId());
                } else {
                    AirUploadLogResultEvent airUploadLogResultEvent = new AirUploadLogResultEvent(event.getEventId());
                    airUploadLogResultEvent.setErrorCode(0);
                    airUploadLogResultEvent.setFiles(mUploadLogFiles);
                    airUploadLogResultEvent.setCurrentIndex(mUploadLogIndex);
                    EventBus.getDefault().post(airUploadLogResultEvent);
                }
            } else {
                // A failed report ends the chain; currentIndex tells the listener which file was
                // last attempted.
                AirUploadLogResultEvent airUploadLogResultEvent = new AirUploadLogResultEvent(event.getEventId());
                airUploadLogResultEvent.setErrorCode(event.getErrorCode());
                airUploadLogResultEvent.setFiles(mUploadLogFiles);
                airUploadLogResultEvent.setCurrentIndex(mUploadLogIndex);
                EventBus.getDefault().post(airUploadLogResultEvent);
            }
        }
    }

    /**
     * Asks the server for upload credentials. The user token is sent only when a login user exists
     * with a non-empty account; otherwise null is passed. Server errors post -10030 and other
     * failures -9998, both as AirUploadLogGetKeyResultEvent.
     */
    private void uploadLogGetKey(final int eventId) {
        String userToken = null;
        if (LoginUser.getInstance() != null && !TextUtils.isEmpty(LoginUser.getInstance().getAccount())) {
            userToken = LoginUser.getInstance().getUserToken();
        }

        CustomerApi.applyUploadLogKey(userToken).subscribe(new InstaApiSubscriber<UploadStorageResultData>() {
            @Override
            public void onApiSuccess(UploadStorageResultData uploadStorageResultData) {
                AirUploadLogGetKeyResultEvent event = new AirUploadLogGetKeyResultEvent(eventId);
                event.setErrorCode(0);
                event.setUploadStorageResultData(uploadStorageResultData);
                EventBus.getDefault().post(event);

            }

            @Override
            public void onApiError(InstaApiError instaApiError) {
                AirUploadLogGetKeyResultEvent event = new AirUploadLogGetKeyResultEvent(eventId);
                event.setErrorCode(-10030);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(Throwable e) {
                AirUploadLogGetKeyResultEvent event = new AirUploadLogGetKeyResultEvent(eventId);
                event.setErrorCode(-9998);
                EventBus.getDefault().post(event);
            }
        });

    }

    private void uploadLogUpload(final int eventId, final File file, final UploadStorageResultData uploadStorageResultData) {
        // Builds an uploader from the region and the temporary credentials in the key result.
        OssSimpleUpload ossSimpleUpload = new OssSimpleUpload(mAirApplication,
                uploadStorageResultData.region,
                uploadStorageResultData.appKey,
                uploadStorageResultData.secretKey,
                uploadStorageResultData.securityToken);
        // The callbacks post AirUploadLogUploadResultEvent. On success the same key result is
        // carried forward, so the next step can build the file's address. On failure -10031 is
        // posted.
        ossSimpleUpload.setSuccessCallback(new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                AirUploadLogUploadResultEvent event = new AirUploadLogUploadResultEvent(eventId);
                event.setErrorCode(0);
                event.setUploadStorageResultData(uploadStorageResultData);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                AirUploadLogUploadResultEvent event = new AirUploadLogUploadResultEvent(eventId);
                event.setErrorCode(-10031);
                EventBus.getDefault().post(event);
            }
        });
        // Stores the file under the bucket and object key that the server assigned.
        ossSimpleUpload.uploadFile(uploadStorageResultData.bucket, uploadStorageResultData.key, file);
    }

    private void uploadLogSendUrlToServer(final int eventId, final UploadStorageResultData uploadStorageResultData) {
        String userToken = null;
        // The user token is chosen by the same rule as in uploadLogGetKey.
        if (LoginUser.getInstance() != null && !TextUtils.isEmpty(LoginUser.getInstance().getAccount())) {
            userToken = LoginUser.getInstance().getUserToken();
        }

        // The reported address is baseUrl followed directly by key; no separator is added between
        // them.
        CustomerApi.uploadLog(uploadStorageResultData.baseUrl + uploadStorageResultData.key, userToken).subscribe(new InstaApiSubscriber<EmptyApiResultData>() {
            @Override
            public void onApiSuccess(EmptyApiResultData emptyApiResultData) {
                AirUploadLogSendUrlToServerResultEvent event = new AirUploadLogSendUrlToServerResultEvent(eventId);
                event.setErrorCode(0);
                EventBus.getDefault().post(event);

            }

            @Override
            public void onApiError(InstaApiError instaApiError) {
                AirUploadLogSendUrlToServerResultEvent event = new AirUploadLogSendUrlToServerResultEvent(eventId);
                event.setErrorCode(-10032);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(Throwable e) {
                AirUploadLogSendUrlToServerResultEvent event = new AirUploadLogSendUrlToServerResultEvent(eventId);
                event.setErrorCode(-9998);
                EventBus.getDefault().post(event);
            }
        });
    }


    /**
     * Asks for one daily selection's details and posts them in an AirDailySelectionItemDetailEvent
     * under the caller's eventId; a server error posts its code, a failed request -9998.
     */
    public void getDailySelectionInfo(final int eventId, String shareId) {
        // The interface comes from the factory's open API. ApiHelper.packInsta wraps the call so
        // the subscriber receives DailySelectionResultData.
        RecommendHttpApi api = ApiFactory.getInstaOpenApi(RecommendHttpApi.class);
        ApiHelper.packInsta(api.getDailySelection(shareId), DailySelectionResultData.class).subscribe(new InstaApiSubscriber<DailySelectionResultData>() {
            @Override
            public void onApiSuccess(DailySelectionResultData dailySelectionResultData) {
                AirDailySelectionItemDetailEvent event = new AirDailySelectionItemDetailEvent(eventId);
                event.setErrorCode(0);
                event.setDailySelectionResultData(dailySelectionResultData);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onApiError(InstaApiError instaApiError) {
                AirDailySelectionItemDetailEvent event = new AirDailySelectionItemDetailEvent(eventId);
                event.setErrorCode(instaApiError.errorCode);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPlainError(Throwable e) {
                AirDailySelectionItemDetailEvent event = new AirDailySelectionItemDetailEvent(eventId);
                event.setErrorCode(-9998);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Likes a daily selection (hasDig true) or takes the like back, and posts the new like count in
     * an AirDailySelectionItemDigEvent under the caller's eventId.
     */
    public void dailySelectionDig(final int eventId, String shareId, boolean hasDig) {
        // Both branches feed one ShareDigResultData subscriber, so liking and undoing a like
        // report their results the same way.
        Observable observable = hasDig ? ShareApi.dig(shareId, true) : ShareApi.cancelDig(shareId);
        observable.subscribe(new InstaApiSubscriber<ShareDigResultData>() {
            @Override
            public void onApiSuccess(ShareDigResultData shareDigResultData) {
                AirDailySelectionItemDigEvent event = new AirDailySelectionItemDigEvent(eventId);
                event.setErrorCode(0);
                event.setDigCount(shareDigResultData.count);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onApiError(InstaApiError instaApiError) {
                AirDailySelectionItemDigEvent event = new AirDailySelectionItemDigEvent(eventId);
                event.setErrorCode(instaApiError.errorCode);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPlainError(Throwable e) {
                AirDailySelectionItemDigEvent event = new AirDailySelectionItemDigEvent(eventId);
                event.setErrorCode(-9998);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Asks the server for the panorama image address behind a post URL, and posts the answer as an
     * AirWeiboGetPanoramaUrlEvent under the caller's eventId.
     */
    public void getWeiboPanoramaDownloadUrlByWeiboUrl(final int eventId, String weiboUrl) {

        AirRxNetworkHelper.pack(AirApi.getPanoImage(weiboUrl), GetPanoImageResultData.class).subscribe(new InstaApiSubscriber<GetPanoImageResultData>() {
            @Override
            public void onApiSuccess(GetPanoImageResultData getPanoImageResultData) {
                AirWeiboGetPanoramaUrlEvent event = new AirWeiboGetPanoramaUrlEvent(eventId);
                // A successful reply without pano_image counts as failure -10041. A panorama URL
                // is set only together with code 0.
                if (getPanoImageResultData.pano_image == null) {
                    event.setErrorCode(-10041);
                } else {
                    event.setErrorCode(0);
                    event.setWeiboPanoramaUrl(getPanoImageResultData.pano_image);
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onApiError(InstaApiError instaApiError) {
                // Server-side errors post -10040, while network and other plain failures post
                // -9998 below.
                AirWeiboGetPanoramaUrlEvent event = new AirWeiboGetPanoramaUrlEvent(eventId);
                event.setErrorCode(-10040);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPlainError(Throwable e) {
                AirWeiboGetPanoramaUrlEvent event = new AirWeiboGetPanoramaUrlEvent(eventId);
                event.setErrorCode(-9998);
                EventBus.getDefault().post(event);
            }
        });

    }

}
