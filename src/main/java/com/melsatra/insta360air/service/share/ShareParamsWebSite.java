/*
 * Public fields describing a web page to share: the activity to start from, titles in two
 * languages, the page URL and a thumbnail given as a URL or as a local path.
 */
package com.melsatra.insta360air.service.share;

import android.app.Activity;

public class ShareParamsWebSite {

    public Activity mActivity;
    public String mTitle_cn;
    public String mTitle_en;
    public String mUrl;
    public String mThumbnailUrl;
    public String mThumbnailPath;

}
