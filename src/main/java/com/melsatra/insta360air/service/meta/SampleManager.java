/*
 * Manages the sample works kept in a fixed folder on external storage: an .insp photo, a video
 * thumbnail, an optional full video and a sample.json config. initSample copies the bundled asset
 * versions and loads the config. updateSample downloads a newer thumbnail and config when the
 * server timestamp differs from the stored one. downloadSampleVideo fetches the full video, posts
 * progress over EventBus and then drops the config. The in-memory fields mirror sample.json and
 * are cleared when the video arrives.
 */
package com.melsatra.insta360air.service.meta;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.meta.UpdateSampleResultData;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.download.DownloadWatcher;
import com.melsatra.insta360air.download.Downloader;
import com.melsatra.insta360air.event.SampleDownloadPrEvent;
import com.melsatra.insta360air.event.SampleVideoDownloadEvent;
import com.melsatra.insta360air.event.SampleVideoDownloadNetErrorEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.util.FileKit;
import com.melsatra.insta360air.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SampleManager {

    public static final Logger logger = Logger.getLogger(SampleManager.class);
    private static SampleManager instance;
    private static final String STORE_DIR = "/Insta360Air/meta/sample/";

    public static final String SAMPLE_VIDEO = "video.mp4";
    public static final String SAMPLE_VIDEO_THUMB = "video_thumb.jpg";
    public static final String SAMPLE_PHOTO_INSP = "photo.insp";
    public static final String SAMPLE_PHOTO_JPG = "photo.jpg";

    /**
     * Holds create_timestamp from sample.json; null means no config is loaded, and in that case
     * updateSample does nothing.
     */
    private Long checkId;
    private long sampleVideoFileSize;

    private SampleThumbDownloadWatcher downloadThumbWatcher;
    private DownloadWatcher downloadVideoWatcher;
    /**
     * Video download URL from the config; downloadSampleVideo passes it to the downloader as is.
     */
    private String originUrl;

    private static final String CONFIG_FILE_NAME = "sample.json";
    /**
     * Counts the progress steps posted so far for the video download; reset to 0 at each start.
     */
    private int downloadCount = 0;
    private int sampleDowmloadProgress;

    private long sampleVideoDuration; // 样片的时长


    public static SampleManager getInstance() {
        if (instance == null) {
            instance = new SampleManager();
        }
        return instance;
    }

    /**
     * The config is read only after initSample has set INIT_SAMPLE once, so a first run starts
     * with every config field empty.
     */
    public SampleManager() {
        if (AppValue.notEmpty("INIT_SAMPLE")) {
            loadSampleConfig();
        }
    }

    private void loadSampleConfig() {
        File storeDir = new File(Environment.getExternalStorageDirectory(), STORE_DIR);
        File sampleConfigFile = new File(storeDir, CONFIG_FILE_NAME);
        if (sampleConfigFile.exists()) {
            String configFileContentString = FileKit.readFileContent(sampleConfigFile);
            JSONObject data = JSONObject.parseObject(configFileContentString);
            // ID
            checkId = data.getLong("create_timestamp");
            // url
            originUrl = data.getString("origin");
            // size
            sampleVideoFileSize = data.getLong("size");
            sampleVideoDuration = data.getLong("duration");
        }
    }

    /**
     * Returns up to two works: first the video, or its thumbnail when the video has not been
     * downloaded, then the .insp photo if it exists.
     */
    public List<LocalWork> getSampleWorks() {
        List<LocalWork> localWorks = new ArrayList<>();
        File storeDir = new File(Environment.getExternalStorageDirectory(), STORE_DIR);
        File sampleVideo = new File(storeDir, SAMPLE_VIDEO);
        File sampleVideoThumb = new File(storeDir, SAMPLE_VIDEO_THUMB);
        if (!sampleVideo.exists()) {
            sampleVideo = sampleVideoThumb;
        }
        if (sampleVideo.exists()) {
            localWorks.add(new LocalWork(sampleVideo.getAbsolutePath()));
        }
        File samplePhoto = new File(storeDir, SAMPLE_PHOTO_INSP);
        if (samplePhoto.exists()) {
            localWorks.add(new LocalWork(samplePhoto.getAbsolutePath()));
        }
        return localWorks;
    }

    public File getStoreDir() {
        return new File(Environment.getExternalStorageDirectory(), STORE_DIR);
    }

    public long getSampleVideoFileSize() {
        return sampleVideoFileSize;
    }

    public long getSampleVideoDuration() {
        return sampleVideoDuration;
    }

    /**
     * Order matters: the old folder is removed first, then the bundled photo, thumbnail and config
     * are copied, the flag is set, and the config is reloaded so the fields match the fresh copy.
     * A failed delete is ignored and copying still goes ahead.
     */
    public void initSample() {
        File dir = getInstance().getStoreDir();
        if (dir.exists()) {
            try {
                FileKit.del(dir);
            } catch (IOException e) {
            }
        }

        // 拷贝 Insp 文件
        FileKit.copyAssetsFile("sample/" + SAMPLE_PHOTO_INSP, new File(dir, SAMPLE_PHOTO_INSP));
        // 拷贝 video thumb
        FileKit.copyAssetsFile("sample/" + SAMPLE_VIDEO_THUMB, new File(dir, SAMPLE_VIDEO_THUMB));
        // 拷贝 json 文件
        FileKit.copyAssetsFile("sample/" + CONFIG_FILE_NAME, new File(dir, CONFIG_FILE_NAME));
        // 更新过样片信息
        AppValue.setNotEmpty("INIT_SAMPLE");
        loadSampleConfig();
    }

    /**
     * Deletes the JPG copy of the photo, copies the bundled .insp again and clears the
     * need_update_sample_photo flag.
     */
    public void updateSamplePhoto() {
        File dir = getInstance().getStoreDir();
        File file = new File(dir, SAMPLE_PHOTO_JPG);
        if (file.exists()) {
            file.delete();
        }

        // 拷贝 Insp 文件
        FileKit.copyAssetsFile("sample/" + SAMPLE_PHOTO_INSP, new File(dir, SAMPLE_PHOTO_INSP));

        AppValue.setAsBoolean("need_update_sample_photo", false);
    }

    /**
     * Example: a stored checkId of 100 and a server create_timestamp of 120 start a thumbnail
     * download, while 100 against 100 does nothing. Nothing happens either when no config is
     * loaded.
     */
    public void updateSample(UpdateSampleResultData updateSampleResultData) {
        // 当前样片不是最新的时下载新的预览图
        if (checkId != null) {
            if (updateSampleResultData.create_timestamp == checkId) {
                // do nothing
            } else {
                downloadSampleThumb(updateSampleResultData);
            }
        }
    }

    private void saveSample(JSONObject jsonObject) {
        File storeDir = new File(Environment.getExternalStorageDirectory(), STORE_DIR);
        File sampleConfigFile = new File(storeDir, CONFIG_FILE_NAME);
        FileKit.writeFileContent(sampleConfigFile, jsonObject.toJSONString());
    }

    /**
     * Carries the server data so that the new config is written only in the success callback.
     */
    private class SampleThumbDownloadWatcher extends DownloadWatcher {
        private UpdateSampleResultData updateSampleResultData;

        public SampleThumbDownloadWatcher(UpdateSampleResultData updateSampleResultData) {
            this.updateSampleResultData = updateSampleResultData;
        }

        @Override
        public void onDownloadProgress(long current, long total) {

        }

        /**
         * Moves the thumbnail into the sample folder under its downloaded name, then saves the new
         * config and adopts its timestamp; originUrl and the size keep their loaded values until
         * the config is read again.
         */
        @Override
        public void onDownloadSuccess(File file) {
            logger.d("下载样片预览图完毕", file.getAbsolutePath());

            File sampleDir = new File(Environment.getExternalStorageDirectory(), STORE_DIR);
            File thumbFile = new File(sampleDir, file.getName());
            FileKit.moveFile(file, thumbFile);

            saveSample(updateSampleResultData.getSampleData());
            checkId = updateSampleResultData.create_timestamp;
        }
    }

    /**
     * Downloads into a temporary folder, and onDownloadSuccess then moves the file into the sample
     * folder.
     */
    private void downloadSampleThumb(UpdateSampleResultData updateSampleResultData) {
        String url = updateSampleResultData.thumb;
        logger.d("下载样片预览图", url);

        File downloadDir = new File(Environment.getExternalStorageDirectory(), "/Insta360Air/tmp/sample");
        File thumbFile = new File(downloadDir, SAMPLE_VIDEO_THUMB);

        downloadThumbWatcher = new SampleThumbDownloadWatcher(updateSampleResultData);
        new Downloader(url, thumbFile).start(downloadThumbWatcher);
    }

    private class SampleVideoDownloadWatcher extends DownloadWatcher {

        @Override
        public void onDownloadProgress(long current, long total) {

            // Raises the count by one per callback while the percentage less one is ahead of it,
            // so posted values rise by at most one at a time. Example: with count 5 at 10%, 9 > 5
            // holds and 6 is posted; at 6%, 5 > 5 fails and nothing is posted. The first callback
            // always posts 1.
            if (downloadCount == 0 || (int) (100 * current / total) - 1 > downloadCount) {
                downloadCount++;
                EventBus.getDefault().post(new SampleDownloadPrEvent(downloadCount));
            }
            sampleDowmloadProgress = downloadCount;

        }

        @Override
        public void onDownloadSuccess(File file) {
            logger.d("下载样片完毕", file.getAbsolutePath());
            // Clearing the watcher marks the download as finished for isSampleVideoDownloading and
            // makes the progress read -1.
            downloadVideoWatcher = null;

            File sampleDir = new File(Environment.getExternalStorageDirectory(), STORE_DIR);
            File targetFile = new File(sampleDir, file.getName());
            // 移动文件位置
            FileKit.moveFile(file, targetFile);

            // 删除旧的预览图
            File oldThumbFile = new File(sampleDir, SAMPLE_VIDEO_THUMB);

            // The thumbnail stood in for the video in getSampleWorks; once the video is present it
            // is removed.
            if (oldThumbFile.exists()) {
                oldThumbFile.delete();
            }

            // After the video is local the config is dropped, so later updateSample calls do
            // nothing until initSample runs again.
            removeSampleVideoConfig();
            EventBus.getDefault().post(new SampleVideoDownloadEvent(targetFile));
        }

        @Override
        public void onDownloadError(File file) {
            logger.d("onDownloadError sample");
            downloadVideoWatcher = null;
            AirApplication app = Singleton.get(AirApplication.class);
            // check net
            boolean netError = !Utils.checkNetworkIsEnable(app);
            // Only a disabled network posts an event; any other failure is only logged, and the
            // watcher is cleared in both cases.
            if (netError) {
                // 网络错误
                EventBus.getDefault().post(new SampleVideoDownloadNetErrorEvent());
            }
        }

    }

    /**
     * Resets the step count before starting so the first posted progress is 1; it needs originUrl
     * from a loaded config.
     */
    public void downloadSampleVideo() {
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "/Insta360Air/tmp/sample");
        File videoFile = new File(downloadDir, SAMPLE_VIDEO);
        downloadCount = 0;
        downloadVideoWatcher = new SampleVideoDownloadWatcher();
        new Downloader(originUrl, videoFile, true).start(downloadVideoWatcher);
    }

    /**
     * Stops the watcher and drops it, so the progress reads -1 afterwards.
     */
    public void stopDownloadSampleVideo() {
        if (downloadVideoWatcher != null) {
            downloadVideoWatcher.stop();
            downloadVideoWatcher = null;
        }
    }

    /**
     * -1 means no video download is running.
     */
    public int getSampleDowmloadProgress() {
        return downloadVideoWatcher == null ? -1 : sampleDowmloadProgress;
    }

    public boolean isSampleVideoDownloading() {
        return downloadVideoWatcher != null;
    }

    /**
     * Clears the ID, URL and size and deletes sample.json; sampleVideoDuration keeps its value.
     */
    public void removeSampleVideoConfig() {
        checkId = null;
        originUrl = null;
        sampleVideoFileSize = 0;
        File configDir = new File(Environment.getExternalStorageDirectory(), STORE_DIR);
        File configFile = new File(configDir, CONFIG_FILE_NAME);
        configFile.delete();
    }
}
