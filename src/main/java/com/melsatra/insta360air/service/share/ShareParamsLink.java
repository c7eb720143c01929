/*
 * Groups the values for sharing a link: titles in two languages, the URL, a thumbnail given as a
 * local path or a URL, and the Activity to share from.
 */
package com.melsatra.insta360air.service.share;

import android.app.Activity;

public class ShareParamsLink {
    public String mTitle_cn;
    public String mTitle_en;
    public String mUrl;
    public String mThumbnailPath;
    public String mThumbnailUrl;
    /**
     * Holding the Activity keeps it reachable for as long as this object is; unlike ShareParams,
     * this class is not Serializable.
     */
    public Activity mActivity;

    @Override
    public String toString() {
        return "ShareParamsLink{" +
                "mTitle_cn='" + mTitle_cn + '\'' +
                ", mTitle_en='" + mTitle_en + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mThumbnailPath='" + mThumbnailPath + '\'' +
                ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                ", mActivity=" + mActivity +
                '}';
    }
}
