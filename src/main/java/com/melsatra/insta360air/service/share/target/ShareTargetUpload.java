/*
 * Builds an ordered list of files and cloud keys in start, then uploads them one at a time. Each
 * onSuccess advances mIndex and calls uploadNext, which makes a fresh uploader for the next file
 * or, once the list is used up, creates the post. Progress fills the upper half of the
 * export-and-upload limit, counted over the bytes of all queued files. stop sets a flag that the
 * later steps check before they start more work or post a result, and it cancels the running
 * upload.
 */
package com.melsatra.insta360air.service.share.target;

import android.app.Activity;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360air.api.apiresult.share.CreatePostResultData;
import com.melsatra.insta360air.api.packapi.ShareApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.event.AirShareTargetOverAllProgressEvent;
import com.melsatra.insta360air.event.AirShareTargetUploadResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.GpsInfo;
import com.melsatra.insta360air.model.SharePost;
import com.melsatra.insta360air.model.Work;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.upload.UploadKeys;
import com.melsatra.insta360air.model.upload.UploadStorage;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.upload.OssSimpleUpload;
import com.melsatra.insta360air.util.AppConstants;
import com.melsatra.insta360air.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The upload of a link share: puts the exported files on the vendor cloud under the keys of the
 * upload item the share screen asked for, one after another, then creates the post whose link,
 * title and thumbnail the target shares, and reports through AirShareTargetUploadResultEvent.
 */
class ShareTargetUpload implements OSSProgressCallback<PutObjectRequest>,
        OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

    private static final Logger sLogger = Logger.getLogger(ShareTargetUpload.class);

    private final ShareTarget mShareTarget;
    private final int mEventId;
    private final Activity mActivity;
    private final ShareParams mShareParams;

    /**
     * mFiles and mKeys are parallel lists: the file at an index goes to the key at the same index,
     * and mIndex points at the file now uploading.
     */
    private final List<File> mFiles = new ArrayList<>();
    private final List<String> mKeys = new ArrayList<>();
    private int mIndex;
    /**
     * mUploadedSize holds the bytes of fully uploaded files and mTotalSize the bytes of all queued
     * files; together with the current file's sent bytes they drive the progress bar.
     */
    private long mUploadedSize;
    private long mTotalSize;
    private OssSimpleUpload mUploader;
    /**
     * Set by stop and read by the upload and API callbacks, which may run off the caller's thread.
     */
    private volatile boolean mIsStopped;

    ShareTargetUpload(ShareTarget shareTarget, int eventId, Activity activity, ShareParams shareParams) {
        mShareTarget = shareTarget;
        mEventId = eventId;
        mActivity = activity;
        mShareParams = shareParams;
    }

    int getEventId() {
        return mEventId;
    }

    void start() {
        // a work the cloud already holds is not sent again
        if (!mShareParams.mUploadItem.exist) {
            UploadKeys keys = mShareParams.mUploadItem.uploadKeys;
            // The main file is queued first, under the photo key or the video key depending on
            // mIsPhoto.
            addFile(mShareParams.mFilePath, mShareParams.mIsPhoto ? keys.origin_image : keys.origin_video);
            // Thumbnails are matched by the type code at the same index: 101 goes to the star key,
            // 103 to the ball key and 100 to the video preview key, and any other code is skipped.
            // mThumbnailTypes must be at least as long as mThumbnailPaths.
            for (int i = 0; i < mShareParams.mThumbnailPaths.length; i++) {
                switch (mShareParams.mThumbnailTypes[i]) {
                    case 101:
                        addFile(mShareParams.mThumbnailPaths[i], keys.star_image);
                        break;
                    case 103:
                        addFile(mShareParams.mThumbnailPaths[i], keys.ball_image);
                        break;
                    case 100:
                        addFile(mShareParams.mThumbnailPaths[i], keys.video_preview);
                        break;
                }
            }
        }
        // When the work already exists nothing is queued, so uploadNext sees mIndex 0 equal to the
        // empty list's size and goes straight to createPost.
        uploadNext();
    }

    /**
     * Only the current file's uploader is cancelled; the flag keeps uploadNext from starting
     * another.
     */
    void stop() {
        mIsStopped = true;
        if (mUploader != null) {
            mUploader.cancel();
        }
    }

    /**
     * A file the cloud gave no key for is not uploaded.
     */
    private void addFile(String path, String key) {
        // A null key also leaves the file out of mTotalSize, so progress is measured only over
        // files that are sent.
        if (key != null) {
            File file = new File(path);
            mFiles.add(file);
            mKeys.add(key);
            mTotalSize += file.length();
        }
    }

    private void uploadNext() {
        if (mIsStopped) {
            return;
        }
        if (mIndex == mFiles.size()) {
            createPost();
            return;
        }
        UploadStorage storage = mShareParams.mUploadStorage;
        // A new uploader is made for each file from the storage credentials in the share params,
        // and mUploader keeps the latest one so stop can cancel it.
        mUploader = new OssSimpleUpload(mActivity.getApplicationContext(), storage.region, storage.appKey,
                storage.secretKey, storage.securityToken);
        mUploader.setProgressCallback(this);
        mUploader.setSuccessCallback(this);
        sLogger.d("upload " + mFiles.get(mIndex) + " to " + mKeys.get(mIndex));
        mUploader.uploadFile(storage.bucket, mKeys.get(mIndex), mFiles.get(mIndex));
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
        // A zero total (nothing queued, or only empty files) posts no progress, which also avoids
        // dividing by zero.
        if (!mIsStopped && mTotalSize > 0) {
            int limit = ShareUtils.getExportAndUploadProgressLimit();
            AirShareTargetOverAllProgressEvent event = new AirShareTargetOverAllProgressEvent(mEventId);
            // Example with limit 100, 1000 queued bytes, 400 already uploaded and 100 sent of the
            // current file: 50 + (int)(50 * 500 / 1000f) = 75.
            event.setProgress(limit / 2 + (int) (limit / 2 * (mUploadedSize + currentSize) / (float) mTotalSize));
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        // The finished file's length is added before mIndex moves on, so the next file's progress
        // starts from the right base.
        mUploadedSize += mFiles.get(mIndex).length();
        mIndex++;
        uploadNext();
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        sLogger.d("upload fail " + clientException + " " + serviceException);
        if (!mIsStopped) {
            // The inner code is the server's status code when there is a service exception,
            // otherwise NETWORK_ERROR for a client-side failure.
            postResult(AppConstants.ErrorCode.UPLOAD_SIMPLE_FAIL,
                    serviceException != null ? serviceException.getStatusCode() : AppConstants.ErrorCode.NETWORK_ERROR);
        }
    }

    private void createPost() {
        // With no logged-in user instance, the post is created with a null token.
        String userToken = LoginUser.getInstance() == null ? null : LoginUser.getInstance().getUserToken();
        SharePost sharePost = new SharePost();
        sharePost.title = mShareParams.mTitle;
        sharePost.select = mShareParams.isAllowUseAsRecommended;
        ExtraDataOperator.Data.Info.Gps gps = mShareParams.mGps;
        if (gps != null) {
            sharePost.gps = new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
        }
        sharePost.work = Work.buildForUpload(mShareParams.mUploadItem.identifier, mShareParams.mUploadItem.md5,
                mShareParams.mUploadStorage.storageName, new LocalWork(mShareParams.mFileSourcePath));
        // Only the first two Euler angles of the view quaternion are stored, truncated to whole
        // numbers.
        double[] euler = Utils.getEulersFromQuaternion(mShareParams.mQuaternion);
        sharePost.work.rotate_x = (int) euler[0];
        sharePost.work.rotate_y = (int) euler[1];

        ShareApi.createPost(sharePost, userToken)
                .subscribe(new InstaApiSubscriber<CreatePostResultData>() {
                    @Override
                    public void onApiSuccess(CreatePostResultData data) {
                        if (mIsStopped) {
                            return;
                        }
                        // The post's link, titles and thumbnail are written into the shared
                        // ShareParams before the result event is posted, so whoever handles the
                        // event reads them from there.
                        mShareParams.mUrl = data.url;
                        mShareParams.mTitle_cn = data.title;
                        mShareParams.mTitle_en = data.title_en;
                        mShareParams.mThumbnailUrl = data.thumb;
                        mShareParams.mThumbnailPath = getLinkThumbnailPath();
                        postResult(0, AppConstants.ErrorCode.ERROR);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        super.onApiError(error);
                        if (!mIsStopped) {
                            postResult(AppConstants.ErrorCode.SHARE_CREATE_POST_FAIL, error.errorCode);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        super.onPlainError(e);
                        if (!mIsStopped) {
                            postResult(AppConstants.ErrorCode.SHARE_CREATE_POST_FAIL, AppConstants.ErrorCode.NETWORK_ERROR);
                        }
                    }
                });
    }

    /**
     * The thumbnail the target shows with the link: the magic ball or little star of a panorama,
     * else the photo itself or the video's frame.
     */
    private String getLinkThumbnailPath() {
        int type;
        // The target picks the thumbnail kind, given whether the share is a 360 panorama; the kind
        // is mapped back to the same type codes that start used to choose upload keys.
        switch (mShareTarget.getThumbType(mShareParams.mShareType == ShareType.PANORAMA360)) {
            case MAGIC_BALL:
                type = 103;
                break;
            case LITTLE_STAR:
                type = 101;
                break;
            default:
                type = 100;
                break;
        }
        for (int i = 0; i < mShareParams.mThumbnailTypes.length; i++) {
            if (mShareParams.mThumbnailTypes[i] == type) {
                return mShareParams.mThumbnailPaths[i];
            }
        }
        // With no thumbnail of the wanted type, the main exported file is used.
        return mShareParams.mFilePath;
    }

    private void postResult(int errorCode, int error) {
        AirShareTargetUploadResultEvent event = new AirShareTargetUploadResultEvent(mEventId);
        event.setErrorCode(errorCode);
        event.setError(error);
        EventBus.getDefault().post(event);
    }
}
