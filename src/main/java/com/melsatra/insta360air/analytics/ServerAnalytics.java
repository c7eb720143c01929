/*
 * Sends usage analytics to the app's server from its own background thread: one app-launch record,
 * then the phone's local media works in batches. The first error-free file-search event triggers
 * the launch record. Its completion, whether it succeeds or fails, filters the works to those
 * newer than a stored last-upload time and starts batch uploading. Each step is posted as a
 * message to a handler on this thread, carrying a Bundle (event id, index, batch size, accumulated
 * file JSON) plus the shared work list. Camera serial and firmware are cached in AppValue from
 * camera status events, so they can be reported without a live camera.
 */
package com.melsatra.insta360air.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.AirApi;
import com.melsatra.insta360air.api.AirRxNetworkHelper;
import com.melsatra.insta360air.api.airresult.RecordAppLaunchResultData;
import com.melsatra.insta360air.api.airresult.RecordCaptureItemsResultData;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360air.event.AirFileSearchResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;

import java.util.ArrayList;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerAnalytics extends HandlerThread {

    private static ServerAnalytics mInstance;
    private static Logger sLogger = Logger.getLogger(ServerAnalytics.class);
    /**
     * Bundle keys shared by the enqueue helpers and the handler-side overloads that read them
     * back.
     */
    private static final String KEY_EVENT_ID = "key_event_id";
    private static final String KEY_UPLOAD_INDEX = "key_upload_index";
    private static final String KEY_UPLOAD_SIZE = "key_upload_size";
    private static final String KEY_FILES_ARRAY = "key_files_array";

    /**
     * Message codes that ServerAnalyticHandler.handleMessage dispatches to the Bundle-taking
     * overloads.
     */
    private static final int SERVER_ANALYTICS_RECORD_PANO_LOCAL_WORK = 0x01;
    private static final int SERVER_ANALYTICS_RECORD_APP_LAUNCH = 0x02;
    private static final int SERVER_ANALYTICS_GET_FILES = 0x03;
    private static final int SERVER_ANALYTICS_START_WORK_RECORD = 0x04;
    /**
     * Maximum number of file entries sent in one recordCaptureItems request.
     */
    private static final int UPLOAD_SIZE = 30;

    /**
     * Null until onLooperPrepared runs on the started thread, and every enqueue helper
     * dereferences it, so the thread must be started before any event is handled.
     */
    private ServerAnalyticHandler mHandler;

    /**
     * One-shot guards: the launch record runs for the first error-free file search only, and the
     * local-work upload starts for the first launch response only.
     */
    private boolean mIsFirstTimeRecordPanoLocalWork = true;
    private boolean mIsFirstTimeRecordAppLaunch = true;
    /**
     * Id of the current upload chain. A batch is posted, and the next one started, only while its
     * eventId equals this value, so -1 matches no chain until onAppLaunchRecordPanoLocalWork sets
     * it.
     */
    private int mEventIdRecordPanoLocalCaptureItem = -1;

    /**
     * Lazily creates a single instance; constructing it registers it with EventBus, but the caller
     * still has to start the thread.
     */
    public static ServerAnalytics getInstance() {
        if (mInstance == null) {
            mInstance = new ServerAnalytics("ServerAnalytics", 5);
        }
        return mInstance;
    }

    public ServerAnalytics(String name, int priority) {
        super(name, priority);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onLooperPrepared() {
        // Created here so the no-argument Handler binds to this thread's looper, making every
        // handleMessage call run one at a time on this thread.
        mHandler = new ServerAnalyticHandler();
        super.onLooperPrepared();
    }

    /**
     * Posts the start of a batch at index. An empty list, or an index at or past the end, ends the
     * chain, which is how the final batch's success terminates it.
     */
    private void startWorkRecord(int eventId, ArrayList<LocalWork> airWorkList, int index, int uploadSize) {
        if (airWorkList == null || airWorkList.size() == 0 || index >= airWorkList.size()) {
            sLogger.d("record work finish");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_UPLOAD_INDEX, index);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        mHandler.enqueueMsg(SERVER_ANALYTICS_START_WORK_RECORD, bundle, airWorkList);
    }

    /**
     * Posts a filled batch for upload, with the same end-of-list guard as startWorkRecord.
     */
    private void recordPanoLocalWork(int eventId, ArrayList<LocalWork> airWorkList, int index, int uploadSize, JSONArray jsonArray) {
        if (airWorkList == null || airWorkList.size() == 0 || index >= airWorkList.size()) {
            sLogger.d("record pano local work finish");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_UPLOAD_INDEX, index);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        bundle.putSerializable(KEY_FILES_ARRAY, jsonArray);
        mHandler.enqueueMsg(SERVER_ANALYTICS_RECORD_PANO_LOCAL_WORK, bundle, airWorkList);
    }

    private void recordAppLaunch(int eventId, ArrayList<LocalWork> airWorkList) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(SERVER_ANALYTICS_RECORD_APP_LAUNCH, bundle, airWorkList);
    }

    /**
     * Posts one step of batch building; the same JSONArray instance travels through every step of
     * a batch, so entries accumulate in it.
     */
    private void getFilesInfo(int eventId, JSONArray jsonArray, ArrayList<LocalWork> airWorkList, int uploadIndex, int uploadSize) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putSerializable(KEY_FILES_ARRAY, jsonArray);
        bundle.putInt(KEY_UPLOAD_INDEX, uploadIndex);
        bundle.putInt(KEY_UPLOAD_SIZE, uploadSize);
        mHandler.enqueueMsg(SERVER_ANALYTICS_GET_FILES, bundle, airWorkList);
    }

    /**
     * Handler-side start of a batch: begins collecting at the stored index with a fresh empty
     * files array.
     */
    private void startWorkRecord(Bundle bundle, ArrayList<LocalWork> airWorkList) {
        int index = bundle.getInt(KEY_UPLOAD_INDEX);
        if (airWorkList == null || airWorkList.size() == 0 || index >= airWorkList.size()) {
            sLogger.d("record work finish");
            return;
        }
        bundle.putSerializable(KEY_FILES_ARRAY, new JSONArray());
        int eventId = bundle.getInt(KEY_EVENT_ID);
        int uplaodIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
        getFilesInfo(eventId, new JSONArray(), airWorkList, uplaodIndex, uploadSize);
    }

    /**
     * Constant names are sent as file_type strings; getFileInfo emits only photo or video.
     */
    private enum FileType {
        photo,
        video,
        free_capture,
        bullet_time_raw,
        bullet_time,
        photo_animation,
        video_animation,
        photo2d,
        video2d,
    }

    /**
     * Sends one batch to recordCaptureItems. On success it raises the stored last-upload time to
     * the first file's capture_time when that is larger, then starts the next batch at uploadIndex
     * + 1, the index after the batch's last work. Errors are only logged, so the chain stops there
     * and the stored time is unchanged.
     */
    public void recordPanoLocalWork(Bundle bundle, ArrayList<LocalWork> airWorkList) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int uploadIndex = bundle.getInt(KEY_UPLOAD_INDEX);
        final int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
        JSONArray files = (JSONArray) bundle.getSerializable(KEY_FILES_ARRAY);
        JSONObject recordCaptureItemsParams = getRecordCaptureItemParams(files);
        AirRxNetworkHelper.pack(AirApi.recordCaptureItems(recordCaptureItemsParams), RecordCaptureItemsResultData.class)
                .subscribe(new InstaApiSubscriber<RecordCaptureItemsResultData>() {

                    @Override
                    public void onApiSuccess(RecordCaptureItemsResultData resultData) {
                        // files is non-empty here because getFilesInfo adds an entry before
                        // posting a batch.
                        JSONObject file = files.getJSONObject(0);
                        long captureTime = 0;
                        if (file.containsKey("capture_time")) {
                            captureTime = file.getLong("capture_time");
                        }
                        sLogger.d("recordCaptureItems pano local onApiSuccess" + " eventId: " + eventId + ", uploadIndex: " + uploadIndex + ", uploadSize: " + uploadSize + ",update captureTime: " + captureTime);
                        // This stored time is the cutoff getUnuploadList applies on the next run,
                        // so works created at or before it are not sent again.
                        Long lastTime = AppValue.getAsLong("server_analytics_local_work_last_time", 0L);
                        if (lastTime < captureTime) {
                            AppValue.setAsLong("server_analytics_local_work_last_time", captureTime);
                        }
                        if (mEventIdRecordPanoLocalCaptureItem == eventId) {
                            startWorkRecord(eventId, airWorkList, uploadIndex + 1, uploadSize);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        sLogger.d("recordCaptureItems onApiError " + instaApiError.toString());
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        throwable.printStackTrace();
                        sLogger.d("recordCaptureItems onPlainError");
                    }
                });
    }

    /**
     * Reports the launch with camera serial, firmware, app and phone details. All three outcomes
     * start the local-work upload, so a failed launch record does not block it, and the first-time
     * flag keeps that to a single start.
     */
    private void recordAppLaunch(Bundle bundle, final ArrayList<LocalWork> airWorkList) {
        String air_serial = getAirCameraSerial();
        String firmware_version = getFirmwareVersion();
        String app_version = SystemUtils.getAppVersionName();
        String phone_uuid = SystemUtils.getDeviceId(AirApplication.getInstance());
        String phone_model = SystemUtils.getSystemModel();
        String phone_system_version = SystemUtils.getSystemVersion();
        sLogger.d("app:air,serial:" + air_serial + ",firmware_version:" + firmware_version + ",app_verison:" + app_version + ",phone_uuid:" + phone_uuid + ",phone_model:" + phone_model + ",phone_os:" + phone_system_version);
        AirRxNetworkHelper.pack(AirApi.recordAppLaunch("air", air_serial, firmware_version, app_version, phone_uuid, phone_model, phone_system_version),
                RecordAppLaunchResultData.class).subscribe(new InstaApiSubscriber<RecordAppLaunchResultData>() {
            @Override
            public void onApiSuccess(RecordAppLaunchResultData recordAppLaunchResultData) {
                sLogger.d("recordAppLaunch onApiSuccess");
                // The server-assigned id is kept only when non-empty, and it is later sent as uid
                // with capture items.
                if (recordAppLaunchResultData.app_local_id != null && !recordAppLaunchResultData.app_local_id.equals("")) {
                    sLogger.d("uid: " + recordAppLaunchResultData.app_local_id);
                    AppValue.set("server_analytics_app_local_id", recordAppLaunchResultData.app_local_id);
                }
                if (mIsFirstTimeRecordPanoLocalWork) {
                    onAppLaunchRecordPanoLocalWork(airWorkList);
                }
            }

            @Override
            public void onApiError(InstaApiError instaApiError) {
                sLogger.d("recordAppLaunch onApiError " + instaApiError.toString());
                if (mIsFirstTimeRecordPanoLocalWork) {
                    onAppLaunchRecordPanoLocalWork(airWorkList);
                }
            }

            @Override
            public void onPlainError(Throwable throwable) {
                throwable.printStackTrace();
                sLogger.d("recordAppLaunch onApiError");
                if (mIsFirstTimeRecordPanoLocalWork) {
                    onAppLaunchRecordPanoLocalWork(airWorkList);
                }
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirFileSearchResultEvent(AirFileSearchResultEvent event) {
        // Merges the search results with the sample files, sorts them and wraps each path as a
        // LocalWork before the launch record.
        if (event.getErrorCode() == 0 && mIsFirstTimeRecordAppLaunch) {
            ArrayList<String> fileList = new ArrayList<>();
            fileList.addAll(event.getResultFiles());
            fileList.addAll(AirFileManager.getInstance().getSampleFiles());
            AirFileManager.sort(fileList);
            ArrayList<LocalWork> airWorkList = new ArrayList<LocalWork>();
            for (int i = 0; i < fileList.size(); i++) {
                airWorkList.add(new LocalWork(fileList.get(i)));
            }
            onAppLanch(airWorkList);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirCameraStatusChange(final AirCameraStatusChangeEvent event) {
        // Reacts only to events whose id is -100.
        if (event.getEventId() != -100) {
            return;
        }
        AirCamera airCamera = AirCamera.getInstance();
        switch (airCamera.getCameraStatus()) {
            // Caches serial and firmware while the camera is ready, so later records can still
            // report them after it disconnects.
            case READY:
                if (airCamera.getCameraInfo() != null) {
                    AppValue.set("server_analytics_ari_camera_serial", airCamera.getCameraInfo().mSerial);
                    AppValue.set("server_analytics_firmware_version", airCamera.getCameraInfo().mFirmwareVersionName);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses a stored time of 0 when none is saved, so every work with a positive create time is
     * included. Takes a fresh event id for this chain and starts the first batch at index 0 with
     * UPLOAD_SIZE.
     */
    private void onAppLaunchRecordPanoLocalWork(ArrayList<LocalWork> airWorkList) {
        mIsFirstTimeRecordPanoLocalWork = false;
        Long localPanoWorkLasttime = AppValue.getAsLong("server_analytics_local_work_last_time", 0L);
        ArrayList<LocalWork> localWorkList = getUnuploadList(airWorkList, localPanoWorkLasttime);
        mEventIdRecordPanoLocalCaptureItem = AirApplication.getInstance().getEventId();
        sLogger.d("local start record pano localWorkLasttime: " + localPanoWorkLasttime + ", need upload airWork size: " + (localWorkList == null ? "null" : localWorkList.size()));
        startWorkRecord(mEventIdRecordPanoLocalCaptureItem, localWorkList, 0, UPLOAD_SIZE);
    }

    private void onAppLanch(ArrayList<LocalWork> files) {
        mIsFirstTimeRecordAppLaunch = false;
        int eventId = AirApplication.getInstance().getEventId();
        recordAppLaunch(eventId, files);
    }

    /**
     * Keeps, in list order, the works whose create time is strictly greater than lastTime. Any
     * exception during iteration is logged, and the works gathered so far are returned.
     */
    private ArrayList<LocalWork> getUnuploadList(ArrayList<LocalWork> airWorkList, long lastTime) {
        ListIterator<LocalWork> iterator = airWorkList.listIterator();
        ArrayList<LocalWork> unuploadWorkList = new ArrayList<LocalWork>();
        try {
            while (iterator.hasNext()) {
                LocalWork airWork = iterator.next();
                if (airWork.getCreateTime() > lastTime && airWork != null) {
                    unuploadWorkList.add(airWork);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unuploadWorkList;
    }

    class ServerAnalyticHandler extends Handler {

        /**
         * Wraps the bundle and the work list in a message and returns sendMessage's result. The
         * list goes by reference, so every message of a chain shares one list object.
         */
        public boolean enqueueMsg(int what, Bundle data, Object obj) {
            if (hasMessages(what)) {
            }
            Message msg = obtainMessage(what);
            msg.setData(data);
            msg.obj = obj;
            return sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Casts obj back to the work list for every code; unknown codes are ignored.
            switch (msg.what) {
                case SERVER_ANALYTICS_RECORD_PANO_LOCAL_WORK:
                    recordPanoLocalWork(bundle, (ArrayList<LocalWork>) msg.obj);
                    break;
                case SERVER_ANALYTICS_RECORD_APP_LAUNCH:
                    recordAppLaunch(bundle, (ArrayList<LocalWork>) msg.obj);
                    break;
                case SERVER_ANALYTICS_GET_FILES:
                    getFilesInfo(bundle, (ArrayList<LocalWork>) msg.obj);
                    break;
                case SERVER_ANALYTICS_START_WORK_RECORD:
                    startWorkRecord(bundle, (ArrayList<LocalWork>) msg.obj);
                    break;
            }
        }
    }

    /**
     * Adds the info for the work at uploadIndex to the batch, then either posts the batch or posts
     * a step for the next index. A null work is skipped without counting toward the batch. Any
     * exception, such as reading past the list's end, is logged and ends the chain.
     */
    private void getFilesInfo(Bundle bundle, ArrayList<LocalWork> airWorkList) {
        try {
            int eventId = bundle.getInt(KEY_EVENT_ID);
            JSONArray files = (JSONArray) bundle.getSerializable(KEY_FILES_ARRAY);
            int uploadIndex = bundle.getInt(KEY_UPLOAD_INDEX);
            int uploadSize = bundle.getInt(KEY_UPLOAD_SIZE);
            LocalWork airWork = airWorkList.get(uploadIndex);
            if (airWork == null) {
                getFilesInfo(eventId, files, airWorkList, uploadIndex + 1, uploadSize);
                return;
            }
            JSONObject[] fileArray = {getFileInfo(airWork)};
            files.add(fileArray[0]);

            // The batch closes when it holds uploadSize entries or at the list's last index.
            // Example: 65 works give batches 0–29, 30–59 and 60–64; after the third succeeds,
            // startWorkRecord gets index 65 and logs finish.
            if (files.size() >= uploadSize || uploadIndex >= airWorkList.size() - 1) {
                // A batch whose eventId no longer matches the current chain is dropped without
                // uploading.
                if (eventId == mEventIdRecordPanoLocalCaptureItem) {
                    recordPanoLocalWork(eventId, airWorkList, uploadIndex, uploadSize, files);
                }
            } else {
                getFilesInfo(eventId, files, airWorkList, uploadIndex + 1, uploadSize);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one entry with name, type (video or photo), capture time, duration for videos only,
     * storage fixed as "phone", and gps only when the work has a location.
     */
    private JSONObject getFileInfo(LocalWork airWork) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("file_name", airWork.getFile().getName());
        if (airWork.isVideo()) {
            jsonObject.put("file_type", FileType.video.name());
        } else {
            jsonObject.put("file_type", FileType.photo.name());
        }
        jsonObject.put("capture_time", airWork.getCreateTime());
        if (airWork.isVideo()) {
            jsonObject.put("duration", airWork.getDuration());
        }
        jsonObject.put("storage", "phone");
        if (airWork.getGps() != null) {
            JSONObject gps = new JSONObject();
            gps.put("lat", (double) airWork.getGps().getLatitude());
            gps.put("lng", (double) airWork.getGps().getLongitude());
            jsonObject.put("gps", gps);
        }
        return jsonObject;
    }

    /**
     * Builds the request body with these rules: uid only when a non-empty local id is stored,
     * serial only when known, and camera "air" only while the camera is ready. Network is "wifi",
     * or "4g" otherwise. Disk sizes are in MB, with used taken as total minus available; memory
     * uses the same subtraction. The batch goes under files.
     */
    private JSONObject getRecordCaptureItemParams(JSONArray files) {
        JSONObject jsonObject = new JSONObject();
        if (AppValue.get("server_analytics_app_local_id") != null && !AppValue.get("server_analytics_app_local_id").equals("")) {
            jsonObject.put("uid", AppValue.get("server_analytics_app_local_id"));
        }
        jsonObject.put("app", "air");
        jsonObject.put("app_version", SystemUtils.getAppVersionName());
        if (getAirCameraSerial() != null) {
            jsonObject.put("serial", getAirCameraSerial());
        }
        if (AirCamera.getInstance().isReady()) {
            jsonObject.put("camera", "air");
        }
        jsonObject.put("phone_identifier", SystemUtils.getDeviceId(AirApplication.getInstance()));
        jsonObject.put("phone_model", SystemUtils.getSystemModel());
        jsonObject.put("phone_system_version", SystemUtils.getSystemVersion());
        jsonObject.put("network", Utils.isWifiNetWorkAvailable() ? "wifi" : "4g");

        JSONObject disk_info = new JSONObject();
        disk_info.put("total", SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageTotalSize(), SystemUtils.StorageUnit.MB));
        disk_info.put("available", SystemUtils.convertStorageUnit(SystemUtils.getPrimaryStorageAvailableSize(), SystemUtils.StorageUnit.MB));
        disk_info.put("used", SystemUtils.convertStorageUnit((SystemUtils.getPrimaryStorageTotalSize() - SystemUtils.getPrimaryStorageAvailableSize()), SystemUtils.StorageUnit.MB));
        jsonObject.put("disk_info", disk_info);

        JSONObject memory_info = new JSONObject();
        memory_info.put("total", SystemUtils.getTotalMemory());
        memory_info.put("available", SystemUtils.getAvailMemory());
        memory_info.put("used", (SystemUtils.getTotalMemory() - SystemUtils.getAvailMemory()));
        jsonObject.put("memory_info", memory_info);

        jsonObject.put("files", files);
        sLogger.d("jsonObject: " + jsonObject.toString());
        return jsonObject;
    }

    /**
     * Refreshes the stored serial from live camera info when present and returns the stored value,
     * so a serial from an earlier connection is still reported while disconnected.
     */
    private String getAirCameraSerial() {
        AirCamera airCamera = AirCamera.getInstance();
        if (airCamera.getCameraInfo() != null) {
            AppValue.set("server_analytics_ari_camera_serial", airCamera.getCameraInfo().mSerial);
        }
        return AppValue.get("server_analytics_ari_camera_serial");
    }

    /**
     * Same caching as getAirCameraSerial, for the firmware version name.
     */
    private String getFirmwareVersion() {
        AirCamera airCamera = AirCamera.getInstance();
        if (airCamera.getCameraInfo() != null) {
            AppValue.set("server_analytics_firmware_version", airCamera.getCameraInfo().mFirmwareVersionName);
        }
        return AppValue.get("server_analytics_firmware_version");
    }
}
