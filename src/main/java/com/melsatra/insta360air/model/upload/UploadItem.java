/*
 * Serializable record for one file's upload: its md5, the exist flag, an identifier and the
 * UploadKeys holding one key per uploaded variant. toString prints all four, with the keys
 * expanded through UploadKeys.toString.
 */
package com.melsatra.insta360air.model.upload;

import java.io.Serializable;

public class UploadItem implements Serializable {
    public String md5;
    public boolean exist;
    public String identifier;
    public UploadKeys uploadKeys;

    public UploadItem(String md5, boolean exist, String identifier, UploadKeys uploadKeys) {
        this.md5 = md5;
        this.exist = exist;
        this.identifier = identifier;
        this.uploadKeys = uploadKeys;
    }

    @Override
    public String toString() {
        return "UploadItem{" +
                "md5='" + md5 + '\'' +
                ", exist=" + exist +
                ", identifier='" + identifier + '\'' +
                ", uploadKeys=" + uploadKeys +
                '}';
    }
}
