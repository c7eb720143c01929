/*
 * Holds parallel download source URIs and target file paths for one work.
 */
package com.melsatra.insta360air.service;

import android.net.Uri;

public class DownloadDailyParams
{

    public Uri[] mUris;
    public String[] mFilePaths;

}
