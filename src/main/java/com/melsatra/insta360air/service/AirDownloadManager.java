/*
 * Downloads remote files with FileDownloader, first into a cache folder under the internal root
 * and then renamed to the target path. Each outcome is reported on the default EventBus as an
 * error code. startDownload handles one file. startDownloadDaily handles a list by starting the
 * next file from the completion callback of the one before it. mDownloadDailyInfoMap links each
 * caller's eventId to the task currently running for it, which is what stopDownload uses to pause
 * that task.
 */
package com.melsatra.insta360air.service;

import com.melsatra.insta360air.event.AirDownloadDailyResultEvent;
import com.melsatra.insta360air.event.AirDownloadResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

public class AirDownloadManager {

    /**
     * Holds the FileDownloader task id of the download currently running for one eventId; the id
     * stays 0 until a task is started.
     */
    private class DownloadDailyInfo {
        public int mId;
    }

    private final static Logger logger = Logger.getLogger(AirDownloadManager.class);

    private static AirDownloadManager mInstance;

    /**
     * Keyed by eventId, and reusing an eventId replaces its entry. Daily lists remove their entry
     * when they finish or fail. A single download's entry stays until stopDownload removes it,
     * including after the early-return checks.
     */
    private LinkedHashMap<Integer, DownloadDailyInfo> mDownloadDailyInfoMap;

    private AirDownloadManager() {
        mDownloadDailyInfoMap = new LinkedHashMap<>();
    }

    public static AirDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirDownloadManager();
        }
        return mInstance;
    }

    /**
     * The checks run in a fixed order: an existing target posts -13002, a Wi-Fi-only download
     * without Wi-Fi posts -13003, and a null URI or path posts -13001. Only when all pass is a
     * task started. Success posts 0, a failed move posts -13005 and a failed download posts
     * -13000.
     */
    public void startDownload(int eventId, DownloadParams downloadParams) {
        mDownloadDailyInfoMap.put(eventId, new DownloadDailyInfo());
        // Null for a null mFilePath, which the check below then reports as -13001.
        File destFileDir = downloadParams.mFilePath == null ? null : new File(downloadParams.mFilePath);
        if (destFileDir != null && destFileDir.exists()) {
            logger.d("exist");
            AirDownloadResultEvent downloadResultEvent = new AirDownloadResultEvent(eventId);
            downloadResultEvent.setErrorCode(-13002);
            downloadResultEvent.setDownloadParams(downloadParams);
            EventBus.getDefault().post(downloadResultEvent);
            return;
        } else {
            // The Wi-Fi check runs only when the target does not exist yet, so an existing file
            // reports -13002 even when Wi-Fi is off.
            if (downloadParams.mOnlyDownloadWithWifi) {
                if (!Utils.isWifiNetWorkAvailable()) {
                    logger.d("wifi limit");
                    AirDownloadResultEvent downloadResultEvent = new AirDownloadResultEvent(eventId);
                    downloadResultEvent.setErrorCode(-13003);
                    downloadResultEvent.setDownloadParams(downloadParams);
                    EventBus.getDefault().post(downloadResultEvent);
                    return;
                }
            }
        }
        if (downloadParams.mUri == null || downloadParams.mFilePath == null) {
            logger.d("invalid args");
            AirDownloadResultEvent downloadResultEvent = new AirDownloadResultEvent(eventId);
            downloadResultEvent.setErrorCode(-13001);
            downloadResultEvent.setDownloadParams(downloadParams);
            EventBus.getDefault().post(downloadResultEvent);
            return;
        }
        // The cache file takes the target's file name, so targets with the same name in different
        // folders use the same cache path.
        File cacheFilePath = new File(SystemUtils.getInternalRootPath() + "/Insta360Air/cache/download/", destFileDir.getName());
        // setAutoRetryTimes(3) makes FileDownloader retry a failing transfer up to three times
        // before it calls error.
        int  id = FileDownloader.getImpl().create(downloadParams.mUri.toString())
                        .setPath(cacheFilePath.getAbsolutePath())
                        .setAutoRetryTimes(3)
                        .setListener(new FileDownloadListener() {

                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            }

                            @Override
                            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void blockComplete(BaseDownloadTask task) {
                            }

                            @Override
                            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                logger.d("completed");
                                // The parent folders are created first because renameTo reports
                                // false instead of creating them.
                                File destFile = destFileDir.getParentFile();
                                if (!destFile.exists()) {
                                    destFile.mkdirs();
                                }
                                // renameTo returns false rather than throwing, and that false
                                // becomes error code -13005.
                                boolean renameResult = cacheFilePath.renameTo(destFileDir);
                                AirDownloadResultEvent downloadResultEvent = new AirDownloadResultEvent(eventId);
                                int errorCode = renameResult ? 0 : -13005;
                                downloadResultEvent.setErrorCode(errorCode);
                                downloadResultEvent.setDownloadParams(downloadParams);
                                EventBus.getDefault().post(downloadResultEvent);
                                logger.e("download rename result: " + renameResult);
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                logger.d("paused");
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                logger.d("error");
                                AirDownloadResultEvent downloadResultEvent = new AirDownloadResultEvent(eventId);
                                downloadResultEvent.setErrorCode(-13000);
                                downloadResultEvent.setDownloadParams(downloadParams);
                                EventBus.getDefault().post(downloadResultEvent);
                                // Removes the partly written cache file after reporting the
                                // failure.
                                if (cacheFilePath.exists()) {
                                    cacheFilePath.delete();
                                }
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                            }
                        }).start();

        // start() returns the task id, which is stored in the entry created at the start of this
        // method so stopDownload can pause it.
        DownloadDailyInfo downloadDailyInfo = mDownloadDailyInfoMap.get(eventId);
        downloadDailyInfo.mId = id;
    }

    /**
     * Downloads the files one after another, each through the same cache file and move as
     * startDownload, and posts an AirDownloadDailyResultEvent for each with its index: 0 when it
     * is in place, -13002 when the target already existed, -13005 when it could not be moved and
     * -13000 when the download failed. A failed file ends the list.
     */
    public void startDownloadDaily(int eventId, DownloadDailyParams downloadDailyParams) {
        mDownloadDailyInfoMap.put(eventId, new DownloadDailyInfo());
        downloadDailyItem(eventId, downloadDailyParams, 0);
    }

    /**
     * Handles the file at index and chains to index + 1. For example, with three URIs where the
     * first target exists, it posts -13002 for index 0 and downloads index 1 at once. When index 1
     * completes, it posts 0 and downloads index 2. After that, index 3 is past the end and the
     * entry is removed. mFilePaths must have at least as many entries as mUris.
     */
    private void downloadDailyItem(final int eventId, final DownloadDailyParams downloadDailyParams, final int index) {
        final DownloadDailyInfo downloadDailyInfo = mDownloadDailyInfoMap.get(eventId);
        // Stopped, or every file is done.
        if (downloadDailyInfo == null) {
            return;
        }
        if (index >= downloadDailyParams.mUris.length) {
            mDownloadDailyInfoMap.remove(eventId);
            return;
        }
        final File destFile = new File(downloadDailyParams.mFilePaths[index]);
        // An existing target does not end the list; the method calls itself directly for the next
        // index, so a run of existing files nests one call per file.
        if (destFile.exists()) {
            postDownloadDailyResult(eventId, downloadDailyParams, index, -13002);
            downloadDailyItem(eventId, downloadDailyParams, index + 1);
            return;
        }
        final File cacheFilePath = new File(SystemUtils.getInternalRootPath() + "/Insta360Air/cache/download/", destFile.getName());
        // Each new task id replaces the previous one, so stopDownload always pauses the file
        // currently being fetched.
        downloadDailyInfo.mId = FileDownloader.getImpl().create(downloadDailyParams.mUris[index].toString())
                .setPath(cacheFilePath.getAbsolutePath())
                .setAutoRetryTimes(3)
                .setListener(new FileDownloadListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        File destDir = destFile.getParentFile();
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        boolean renameResult = cacheFilePath.renameTo(destFile);
                        logger.d("download daily " + index + " rename result: " + renameResult);
                        postDownloadDailyResult(eventId, downloadDailyParams, index, renameResult ? 0 : -13005);
                        // Only a successful move continues the list; a failed move removes the
                        // entry, so the remaining files are not fetched.
                        if (renameResult) {
                            downloadDailyItem(eventId, downloadDailyParams, index + 1);
                        } else {
                            mDownloadDailyInfoMap.remove(eventId);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // A pause posts no event and leaves the map unchanged; stopDownload has
                        // already removed the entry.
                        logger.d("download daily paused");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        logger.d("download daily error");
                        if (cacheFilePath.exists()) {
                            cacheFilePath.delete();
                        }
                        // The entry is removed before the -13000 event is posted, so a later
                        // stopDownload for this eventId does nothing.
                        mDownloadDailyInfoMap.remove(eventId);
                        postDownloadDailyResult(eventId, downloadDailyParams, index, -13000);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    /**
     * Carries the index so that receivers can tell which file of the list the error code belongs
     * to.
     */
    private void postDownloadDailyResult(int eventId, DownloadDailyParams downloadDailyParams, int index, int errorCode) {
        AirDownloadDailyResultEvent event = new AirDownloadDailyResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setDownloadDailyParams(downloadDailyParams);
        event.setItemIndex(index);
        EventBus.getDefault().post(event);
    }

    /**
     * Pausing keeps the partial cache file; unknown ids are ignored. A list started by
     * startDownloadDaily stops with the file being fetched.
     */
    public void stopDownload(int eventId) {
        if (mDownloadDailyInfoMap.containsKey(eventId)) {
            DownloadDailyInfo downloadDailyInfo = mDownloadDailyInfoMap.get(eventId);
            FileDownloader.getImpl().pause(downloadDailyInfo.mId);
            mDownloadDailyInfoMap.remove(eventId);
        }
    }

}
