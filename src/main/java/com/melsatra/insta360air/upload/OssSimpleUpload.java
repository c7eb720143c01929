/*
 * Uploads a local file to an Alibaba Cloud OSS bucket and runs a connectivity probe against the
 * same region. Both paths build a fresh OSSClient from the stored region and keys. Each picks a
 * plain http endpoint when a local API base URL is configured, and the public https host
 * otherwise. The completion, progress and probe callbacks must be set before uploadFile or
 * checkOss, because each call reads them at that moment. The upload's async task is kept so that
 * cancel can stop it.
 */
package com.melsatra.insta360air.upload;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melsatra.insta360air.api.support.ApiConfig;
import com.melsatra.insta360air.log.Logger;

import java.io.File;

/**
 * Acts as its own fallback progress callback, and only logs progress when no other progress
 * callback has been set.
 */
public class OssSimpleUpload implements OSSProgressCallback<PutObjectRequest> {

    public static final Logger logger = Logger.getLogger(OssSimpleUpload.class);
    private String region;
    private String accessKeyId;
    private String accessKeySecret;
    /**
     * A null token selects plain access-key credentials in uploadFile, and a non-null one selects
     * STS token credentials.
     */
    private String securityToken;
    private Context context;

    private OSSCompletedCallback<PutObjectRequest, PutObjectResult> successCallback;
    private OSSProgressCallback<PutObjectRequest> progressCallback;
    /**
     * Holds only the most recent upload, so cancel acts on that one. It is unset until uploadFile
     * has run once, and cancel needs it to be set.
     */
    private OSSAsyncTask<PutObjectResult> task;
    private CheckOssListener mCheckOssListener;

    //有sts权限的构造函数
    public OssSimpleUpload(Context context, String region, String accessKeyId, String accessKeySecret, String securityToken) {
        this.context = context;
        this.region = region;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    //没有sts权限的构造函数
    public OssSimpleUpload(Context context, String region, String accessKeyId, String accessKeySecret) {
        // Passes a null token, so uploads from this instance sign with the plain access keys.
        this(context, region, accessKeyId, accessKeySecret, null);
    }

    public void setProgressCallback(OSSProgressCallback<PutObjectRequest> callback) {
        this.progressCallback = callback;
    }

    public void setCheckOssListener(CheckOssListener listener) {
        this.mCheckOssListener = listener;
    }

    public void setSuccessCallback(OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        this.successCallback = callback;
    }

    public void cancel() {
        if (!task.isCanceled() && !task.isCompleted()) {
            task.cancel();
        }
    }

    public void uploadFile(String bucketName, String ObjectKey, File file) {
        String endpoint = ApiConfig.LOCAL_API_BASE_URL != null ? "http://" + region : "https://" + region + ".aliyuncs.com";
        OSSCredentialProvider credentialProvider;

        if (securityToken == null) {
            credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        } else {
            credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        }
        OSSClient oss = new OSSClient(context, endpoint, credentialProvider);
        // 构造异步上传请求
        PutObjectRequest request = new PutObjectRequest(bucketName, ObjectKey, file.getAbsolutePath());
        if (progressCallback != null) {
            request.setProgressCallback(progressCallback);
        } else {
            request.setProgressCallback(this);
        }
        // Returns at once. The result reaches successCallback later on an SDK thread, and a later
        // upload replaces this task reference.
        task = oss.asyncPutObject(request, successCallback);
    }

    public void checkOss() {
        logger.i("zxz", "checkOss-----");
        String endpoint = ApiConfig.LOCAL_API_BASE_URL != null ? "http://" + region : "https://" + region + ".aliyuncs.com";
        // The probe always signs with the plain access keys, even when a security token is stored.
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        OSSClient oss = new OSSClient(context, endpoint, credentialProvider);
        // The bucket and key are fixed, and the probe judges the outcome only by which exception a
        // failure carries.
        HeadObjectRequest headObjectRequest = new HeadObjectRequest("asdas", "ASda");
        oss.asyncHeadObject(headObjectRequest, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                logger.i("zxz", "test upload onSuccess:----------" + request.toString());
                logger.i("zxz", "test upload onSuccess:----------" + result.toString());
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                logger.i("zxz", "test upload onFailure:----------" + "headObjectRequest:" + request.getBucketName() + "--" + request.getObjectKey() + "--" + "e:" + clientExcepion + "---e1:" + serviceException);
                logger.i("zxz", "test upload onFailure:----------" + "isAuthorizationRequired:" + request.isAuthorizationRequired());
                // A failure without a client exception, meaning the service itself answered,
                // counts as success. A client exception without a service exception counts as
                // failure. When both are present the listener hears nothing. mCheckOssListener
                // must be set before checkOss, or these calls throw.
                if (clientExcepion == null) {
                    mCheckOssListener.onCheckOssSuccess();
                } else {
                    if (serviceException == null) {
                        mCheckOssListener.onCheckOssFail();
                    }
                }
            }
        });
    }

    @Override
    public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
        // Logs current/total until the two sizes meet, for example 512 / 2048, then logs
        // completion once currentSize reaches totalSize.
        if (currentSize < totalSize) {
            logger.d("上传", currentSize + " / " + totalSize);
        } else {
            logger.d("上传完成");
        }
    }

}
