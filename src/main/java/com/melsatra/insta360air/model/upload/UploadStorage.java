/*
 * Serializable holder of object-storage settings: endpoint, region, bucket, storage type and name,
 * and credentials.
 */
package com.melsatra.insta360air.model.upload;

import java.io.Serializable;

public class UploadStorage implements Serializable {
    public String baseUrl;
    public String region;
    public String bucket;
    public String storageType;
    public String storageName;
    public String appKey;
    public String securityToken;
    public String secretKey;
}
