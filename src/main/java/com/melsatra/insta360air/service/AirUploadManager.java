/*
 * Uploads a local file to OSS through one shared instance and reports every outcome as an EventBus
 * event keyed by the caller's eventId, not as a return value. requestUploadKey asks the app API
 * for storage credentials and an upload item, checkAliyunServer probes whether the storage
 * endpoint can be reached, and appendUpload sends the file as successive appends of at most
 * 4194304 bytes. Each append reads one chunk from mNextPosition, posts progress events while it
 * transfers, and on success posts a result event with the server's next offset; on failure it
 * deletes the partial remote object before posting an error. Pending append and delete tasks sit
 * in two maps keyed by eventId, so repeat calls for a busy id are ignored and stopUpload can
 * cancel them.
 */
package com.melsatra.insta360air.service;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.melsatra.insta360air.api.AirApi;
import com.melsatra.insta360air.api.AirRxNetworkHelper;
import com.melsatra.insta360air.api.airresult.GenerateUploadKeyResultData;
import com.melsatra.insta360air.api.support.ApiConfig;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirShareCheckAliyunResultEvent;
import com.melsatra.insta360air.event.AirShareRequestUploadKeyResultEvent;
import com.melsatra.insta360air.event.AirUploadAppendResultEvent;
import com.melsatra.insta360air.event.AirUploadProgressEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.upload.UploadStorage;
import com.melsatra.insta360air.ui.share.single.ShareExportController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class AirUploadManager {

    private static final Logger sLogger = Logger.getLogger(ShareExportController.class);

    /**
     * Last percentage the progress callback logged; it only throttles logging, and since a
     * computed percentage is never negative, starting at -1 means the first report is logged.
     */
    private int mProgress = -1;
    /**
     * In-flight append task per eventId: added right after the async call, removed in either
     * completion callback or by stopUpload, so a present key means a chunk is still being sent.
     */
    private ConcurrentHashMap<Integer, OSSAsyncTask> mUploadTaskList = new ConcurrentHashMap<>();
    /**
     * In-flight delete of a failed upload's remote object per eventId, with the same add and
     * remove rules as the append map.
     */
    private ConcurrentHashMap<Integer, OSSAsyncTask> mDeleteUploadFileTaskList = new ConcurrentHashMap<>();

    private static AirUploadManager instance;
    private AirUploadManager() {
    }
    /**
     * Creates the instance on the first call; every caller then shares the two task maps and the
     * progress field.
     */
    public static AirUploadManager getInstance() {
        if (instance == null) {
            instance = new AirUploadManager();
        }
        return instance;
    }

    /**
     * Returns eventId at once; the outcome arrives later as an AirShareRequestUploadKeyResultEvent
     * with the same id. Only the first entry of uploadItems is forwarded, so a successful response
     * must contain at least one item.
     */
    public int requestUploadKey(final int eventId, String[] fileNameList){
        sLogger.d("requestUploadKey");
        AirRxNetworkHelper.pack(AirApi.generateUploadKey(fileNameList), GenerateUploadKeyResultData.class)
                .subscribe(new InstaApiSubscriber<GenerateUploadKeyResultData>() {
                    @Override
                    public void onApiSuccess(GenerateUploadKeyResultData result) {
                        sLogger.d("requestUploadKey success, file has been uploaded before ? " + result.uploadItems.get(0).exist);
                        AirShareRequestUploadKeyResultEvent resultEvent = new AirShareRequestUploadKeyResultEvent(eventId);
                        // Error code 0 marks success, and the event carries the storage
                        // credentials, the first upload item and the cover to whoever listens for
                        // this eventId.
                        resultEvent.setErrorCode(0);
                        resultEvent.setUploadStorage(result.storage);
                        resultEvent.setUploadItem(result.uploadItems.get(0));
                        resultEvent.setApiCover(result.cover);
                        EventBus.getDefault().post(resultEvent);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("requestUploadKey api error");
                        AirShareRequestUploadKeyResultEvent resultEvent = new AirShareRequestUploadKeyResultEvent(eventId);
                        // API failures post -17000 with the server's own error code as the detail,
                        // while transport or parsing failures below post -17000 with the fixed
                        // detail -9998.
                        resultEvent.setErrorCode(-17000);
                        resultEvent.setError(error.errorCode);
                        EventBus.getDefault().post(resultEvent);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        sLogger.d("requestUploadKey plain error");
                        AirShareRequestUploadKeyResultEvent resultEvent = new AirShareRequestUploadKeyResultEvent(eventId);
                        resultEvent.setErrorCode(-17000);
                        resultEvent.setError(-9998);
                        EventBus.getDefault().post(resultEvent);
                    }
                });
        return eventId;
    }

    /**
     * Sends a HEAD request for a fixed object key in the bucket, using plain key and secret
     * credentials, and returns eventId at once; the AirShareCheckAliyunResultEvent posted later
     * has error code 0 when the server answered and -17001 when the client side failed.
     */
    public int checkAliyunServer(final int eventId, final UploadStorage uploadStorage){
        sLogger.d("checkAliyunServer");
        // With a local API base URL configured, the region string is used as a plain http host;
        // otherwise the endpoint is https on the region name plus the aliyuncs.com suffix.
        // getOSSClient builds endpoints the same way.
        String endpoint = ApiConfig.LOCAL_API_BASE_URL != null ? "http://" + uploadStorage.region : "https://" + uploadStorage.region + ".aliyuncs.com";
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(uploadStorage.appKey, uploadStorage.secretKey);
        OSSClient oss = new OSSClient(AirApplication.getInstance(), endpoint, credentialProvider);
        HeadObjectRequest request = new HeadObjectRequest(uploadStorage.bucket, "TestServerAvailable");
        oss.asyncHeadObject(request, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            // A HEAD request that succeeds posts no event from here; only onFailure reports a
            // result.
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
            }
            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                //没有 clientExcepion 说明服务器可以访问，算作成功
                if(null == clientExcepion){
                    sLogger.d("checkAliyunServer success");
                    AirShareCheckAliyunResultEvent resultEvent = new AirShareCheckAliyunResultEvent(eventId);
                    resultEvent.setErrorCode(0);
                    EventBus.getDefault().post(resultEvent);
                } else {
                    sLogger.d("checkAliyunServer fail");
                    AirShareCheckAliyunResultEvent resultEvent = new AirShareCheckAliyunResultEvent(eventId);
                    resultEvent.setErrorCode(-17001);
                    EventBus.getDefault().post(resultEvent);
                }
            }
        });
        return eventId;
    }

    //追加上传，以4M为分块单位
    public void appendUpload(final int eventId, final UploadParams uploadParams){
        // Sends one chunk starting at uploadParams.mNextPosition and returns without waiting. If
        // an append for this eventId is still registered, the call does nothing, so repeat calls
        // cannot send the same chunk twice.
        if(mUploadTaskList.containsKey(eventId)){
            return;
        }
        sLogger.d("do append upload " + uploadParams.mFilePath + " to " + uploadParams.mUploadUrl + ", next position is " + uploadParams.mNextPosition);
        ByteArrayOutputStream outStream = null;
        RandomAccessFile randomFile = null;
        try {
            randomFile = new RandomAccessFile(new File(uploadParams.mFilePath), "r");
            //定义开始读的起点
            randomFile.seek(uploadParams.mNextPosition);//移动文件记录指针的位置,
            //最大4M
            int maxAppendSize = (int) Math.min(randomFile.length() - uploadParams.mNextPosition, 4194304);
            // The chunk is what remains after mNextPosition, capped at 4194304 bytes: for a
            // 10,000,000-byte file at position 8,388,608 it is 1,611,392 bytes, the final chunk.
            // The loop below reads 1 KiB at a time until the buffer reaches that size or the file
            // ends.
            outStream = new ByteArrayOutputStream(maxAppendSize);
            byte[] buf = new byte[1024];
            int len ;
            while (outStream.size() < maxAppendSize &&
                    (len = randomFile.read(buf)) != -1){
                outStream.write(buf, 0, len);
            }
            sLogger.d("append size " + outStream.toByteArray().length);
            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setContentType("application/octet-stream");
            // 创建AppendObjectRequest对象
            AppendObjectRequest appendObjectRequest = new AppendObjectRequest(uploadParams.mBucket, uploadParams.mUploadUrl, outStream.toByteArray(), objectMetadata);
            // The remote append offset equals the local read offset, which keeps the remote
            // object's bytes in step with the file.
            appendObjectRequest.setPosition(uploadParams.mNextPosition);
            appendObjectRequest.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
                @Override
                public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
                    // The percentage is taken against mEstimatedSize rather than this request's
                    // totalSize, so it covers the whole file: currentSize 5,000,000 of an
                    // estimated 20,000,000 gives 25. An mEstimatedSize of 0 gives Infinity or NaN,
                    // which the int cast and the cap below turn into 100 or 0.
                    AirUploadProgressEvent progressEvent = new AirUploadProgressEvent(eventId);
                    int progress = (int)(currentSize * 100.0f / uploadParams.mEstimatedSize);
                    // Logs only when the percentage changes or the transfer reports completion;
                    // whether an event is posted does not depend on this check.
                    if(mProgress != progress || currentSize == totalSize){
                        mProgress = progress;
                        sLogger.d((currentSize >= uploadParams.mNextPosition ? "append upload" : "reseek") + " progress: " + progress + " (path: " + uploadParams.mFilePath + ")");
                        sLogger.d("nextPosition " + uploadParams.mNextPosition + ", currentSize: " + currentSize + ", totalSize: " + totalSize + ", estimatedSize: " + uploadParams.mEstimatedSize);
                    }
                    //seek 的时候会上抛已经到了的 size, 此时进度不更新，等 currentSize 大于 nextPosition 时才更新。
                    if(currentSize >= uploadParams.mNextPosition){
                        // The cap keeps an underestimated mEstimatedSize from reporting more than
                        // 100.
                        progress = Math.min(progress, 100);
                        progressEvent.setProgress(progress);
                        EventBus.getDefault().post(progressEvent);
                    }
                }
            });

            // A new client is built for each chunk from the credentials in uploadParams.
            OSSClient oss = getOSSClient(uploadParams);
            OSSAsyncTask<AppendObjectResult> task = oss.asyncAppendObject(appendObjectRequest,
                    new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
                        @Override
                        public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                            sLogger.d("append upload success");
                            // The entry is cleared before the event is posted, so a listener that
                            // calls appendUpload at once with the returned offset for the next
                            // chunk is not stopped by the duplicate check.
                            mUploadTaskList.remove(eventId);
                            sendAirUploadAppendResultEvent(eventId, uploadParams, result.getNextPosition(), 0, 0);
                        }

                        @Override
                        public void onFailure(AppendObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            sLogger.d("append upload fail " +
                                    ", ClientException is " + clientExcepion + ", details " + (clientExcepion == null ? "" : clientExcepion.getMessage()) +
                                    ", ServiceException is " + serviceException + ", details " + (serviceException == null ? "" : serviceException.getMessage()));
                            mUploadTaskList.remove(eventId);
                            // A failed append removes the partial remote object; deleteUploadFile
                            // posts the error result when that delete finishes.
                            deleteUploadFile(eventId, uploadParams);
                        }
                    });
            mUploadTaskList.put(eventId, task);
        } catch (IOException e) {
            e.printStackTrace();
            // A local read failure posts -17003 with detail -9998 directly, without touching the
            // remote object.
            sendAirUploadAppendResultEvent(eventId, uploadParams, 0L, -17003, -9998);
        } finally {
            // The request holds the copy returned by toByteArray, so closing the stream and the
            // file here does not affect the pending upload.
            if(outStream != null){
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(randomFile != null){
                try {
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels any unfinished append and delete for eventId and drops both map entries, so a later
     * appendUpload with this id starts fresh; tasks already canceled or completed are only
     * removed.
     */
    public void stopUpload(int eventId){
        sLogger.d("stop upload");
        OSSAsyncTask task = mUploadTaskList.get(eventId);
        if(task != null && !task.isCanceled() && !task.isCompleted()){
            task.cancel();
        }
        mUploadTaskList.remove(eventId);
        task = mDeleteUploadFileTaskList.get(eventId);
        if(task != null && !task.isCanceled() && !task.isCompleted()){
            task.cancel();
        }
        mDeleteUploadFileTaskList.remove(eventId);
    }

    /**
     * Deletes the remote object at mUploadUrl, ignoring a second call while a delete for eventId
     * is pending. Both outcomes post the same -17003 result with detail -9998.
     */
    private void deleteUploadFile(final int eventId, final UploadParams uploadParams){
        if(mDeleteUploadFileTaskList.containsKey(eventId)){
            return;
        }
        DeleteObjectRequest deleteRequest = new DeleteObjectRequest(uploadParams.mBucket, uploadParams.mUploadUrl);
        OSSClient oss = getOSSClient(uploadParams);
        OSSAsyncTask<DeleteObjectResult> task = oss.asyncDeleteObject(deleteRequest, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                sLogger.d("delete upload file success");
                mDeleteUploadFileTaskList.remove(eventId);
                sendAirUploadAppendResultEvent(eventId, uploadParams, 0L, -17003, -9998);
            }
            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                sLogger.d("delete upload file fail");
                mDeleteUploadFileTaskList.remove(eventId);
                //无论是否成功都需要告知流程终止
                sendAirUploadAppendResultEvent(eventId, uploadParams, 0L, -17003, -9998);
            }
        });
        mDeleteUploadFileTaskList.put(eventId, task);
    }

    /**
     * Endpoint rules match checkAliyunServer; credentials switch to the STS token provider
     * whenever mSecurityToken is non-null, otherwise plain key and secret are used.
     */
    private OSSClient getOSSClient(UploadParams uploadParams){
        String endpoint = ApiConfig.LOCAL_API_BASE_URL != null ? "http://" + uploadParams.mRegion : "https://" + uploadParams.mRegion + ".aliyuncs.com";
        OSSCredentialProvider credentialProvider;
        if(uploadParams.mSecurityToken == null){
            credentialProvider = new OSSPlainTextAKSKCredentialProvider(uploadParams.mAppKey, uploadParams.mSecretKey);
        } else {
            credentialProvider = new OSSStsTokenCredentialProvider(uploadParams.mAppKey, uploadParams.mSecretKey, uploadParams.mSecurityToken);
        }
        return new OSSClient(AirApplication.getInstance(), endpoint, credentialProvider);
    }

    /**
     * Error code 0 fills only nextPosition, and any other code fills only the error detail.
     * uploadParams is attached in every case, so a listener has the same settings for the next
     * step.
     */
    private void sendAirUploadAppendResultEvent(int eventId, UploadParams uploadParams, Long nextPosition, int errorCode, int error){
        AirUploadAppendResultEvent resultEvent = new AirUploadAppendResultEvent(eventId);
        resultEvent.setErrorCode(errorCode);
        if(errorCode != 0){
            resultEvent.setError(error);
        }
        if(errorCode == 0){
            resultEvent.setNextPosition(nextPosition);
        }
        resultEvent.setUploadParams(uploadParams);
        EventBus.getDefault().post(resultEvent);
    }


}
