/*
 * Holds a download's source URI, its save path and a Wi-Fi-only flag; getNullDownloadParams
 * returns an empty instance with an empty path and URI and Wi-Fi-only set.
 */
package com.melsatra.insta360air.service;

import android.net.Uri;

public class DownloadParams {
	public Uri mUri;
	public String mFilePath;
	public boolean mOnlyDownloadWithWifi;

	public static DownloadParams getNullDownloadParams(){
		DownloadParams params = new DownloadParams();
		params.mFilePath = "";
		params.mUri = Uri.parse("");
		params.mOnlyDownloadWithWifi = true;
		return params;
	}

	@Override
	public String toString() {
		return "DownloadParams{" +
				"mUri=" + mUri +
				", mFilePath='" + mFilePath + '\'' +
				", mOnlyDownloadWithWifi=" + mOnlyDownloadWithWifi +
				'}';
	}
}
