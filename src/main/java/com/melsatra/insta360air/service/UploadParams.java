/*
 * Per-chunk AirUploadManager state: target object and file, next append offset, estimated size,
 * storage credentials.
 */
package com.melsatra.insta360air.service;

public class UploadParams {
    public String mUploadUrl;
    public String mFilePath;
    public long mNextPosition;
    public long mEstimatedSize;
    public String mRegion;
    public String mBucket;
    public String mSecurityToken;
    public String mAppKey;
    public String mSecretKey;
}
