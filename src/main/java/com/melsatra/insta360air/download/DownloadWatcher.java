/*
 * Base listener whose no-op callbacks a subclass overrides; the Downloader polls isStop between
 * buffer reads, and the three constants are the results its write step maps to callbacks.
 */
package com.melsatra.insta360air.download;

import java.io.File;

/**
 * 下载进度监听
 */
public abstract class DownloadWatcher {

    public static final int STATE_SUCCESS = 0;
    public static final int STATE_STOP = 1;
    public static final int STATE_ERROR = -1;

    public void onDownloadStart(File file) {}

    public void onDownloadProgress(long current, long total) {}

    public void onDownloadSuccess(File outputFile) {}

    public void onDownloadError(File outputFile) {}

    public void onDownloadStop(File outputFile) {}

    private boolean stopFlag;  //是否已停止

    public boolean isStop() {
        return stopFlag;
    }

    public void stop() {
        stopFlag = true;//标记为停止
    }
}
