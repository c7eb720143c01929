/*
 * Drives one local work through export and cloud upload and reports progress to a listener.
 * export() queues three photo or four video export requests, and doExport() runs them one at a
 * time: each next request starts from exportItemDone(), after the previous one finishes or is
 * found already on disk. Each finished output with an upload key goes to object storage through
 * upload(), while a background thread first shows simulated export progress up to PROGRESS_EXPORT
 * and then real upload progress up to 100. State changes reach the listener through a Handler, and
 * cancel() stops both pending exports and running uploads.
 */
package com.melsatra.insta360air.service.share.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360air.event.UploadTimeEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.upload.UploadItem;
import com.melsatra.insta360air.model.upload.UploadKeys;
import com.melsatra.insta360air.model.upload.UploadStorage;
import com.melsatra.insta360air.service.share.export.ExportRequest;
import com.melsatra.insta360air.service.share.export.ExportRequest_photo_ball;
import com.melsatra.insta360air.service.share.export.ExportRequest_photo_little_star;
import com.melsatra.insta360air.service.share.export.ExportRequest_photo_origin;
import com.melsatra.insta360air.service.share.export.ExportRequest_video_ball_image;
import com.melsatra.insta360air.service.share.export.ExportRequest_video_little_star_img;
import com.melsatra.insta360air.service.share.export.ExportRequest_video_origin;
import com.melsatra.insta360air.service.share.export.ExportRequest_video_stitch_img;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.upload.OssSimpleUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 负责一个作品任务的导出->上传的工作
 * （未处理暂停和续传）
 */
public class UploadWorkTask implements OnExportListener {

    public static final Logger logger = Logger.getLogger(UploadWorkTask.class);

    /**
     * Progress points reserved for exporting; uploads fill the range from here to 100, so an
     * upload half done shows as 90.
     */
    public static final int PROGRESS_EXPORT = 80;

    /**
     * Message codes for the handler, which turns each one into one listener callback on the
     * handler's thread.
     */
    public static final int SIG_SUCCESS = 0;
    public static final int SIG_PROGRESS = 1;
    public static final int SIG_CANCEL = 2;
    public static final int SIG_FAIL = 3;
    public static final int SIG_THUMB = 4;

    /**
     * Must be set before start() whenever an output is not yet on disk, because doExport()
     * enqueues on it and cancel() cancels through it.
     */
    protected ExportManager exportManager;

    protected LocalWork localWork;
    private Context context;
    protected UploadStorage uploadStorage;
    protected UploadItem uploadItem;
    protected OnUploadWorkProgressListener listener;
    protected ShareTarget shareTarget;

    /**
     * Maps each export task key returned by enqueue() to its item. Keys leave on completion, so
     * cancel() only reaches exports still running, and export callbacks for unknown keys are
     * ignored.
     */
    private Map<String, ExportItem> exportingMap;
    /**
     * Last progress reported by onProgress() for any tracked export, treated as a percentage; the
     * progress thread scales it into the upper half of the export range for videos.
     */
    private int videoExportProgress;                        // 为了匹配50%，需要乘以相应的系数
    private int uploadDoneItems;                            // 完成上传的数目
    private int totalHandleItems;                           // 总的导出+上传数目
    /**
     * Set by doExport() once the request list is empty; this ends the simulated export phase.
     */
    private boolean exportDone;

    protected boolean running;                              // 是否正在执行
    protected boolean success;                              // 是否成功
    private List<MyUploadWatcher> uploadWatchers;           // 保存上传引用，用于取消
    private List<ExportRequest> exportRequests;             // 待处理的导出请求，处理一个就删一个

    private Map<ExportItem, Long> uploadedSizeMap;          // 记录exportItem到已上传大小的映射，用于记录上传进度
    /**
     * Grows by each file's length only when that file's upload starts, so early in the upload
     * phase the ratio covers only files already submitted.
     */
    private long totalSize;                                 // 总的上传文件大小
    /**
     * Overwritten by every upload(), so the time posted on each upload success runs from the
     * latest upload start.
     */
    private long startTime;
    private long endTime;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the task, and every listener callback runs there; that thread needs a Looper, and
     * the listener must be set before any message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SIG_SUCCESS:
                    // Reports 100 first, so the listener sees a full bar before the success
                    // callback.
                    listener.onUploadWorkProgress(uploadItem, 100);
                    listener.onUploadWorkSuccess(uploadItem);
                    break;
                case SIG_CANCEL:
                    listener.onUploadWorkCancel(uploadItem);
                    break;
                case SIG_PROGRESS:
                    listener.onUploadWorkProgress(uploadItem, msg.arg1);
                    break;
                case SIG_FAIL:
                    listener.onUploadWorkFailed(uploadItem, msg.getData().getString("error"));
                    break;
                case SIG_THUMB:
                    Bundle data = msg.getData();
                    listener.onExportThumb(uploadItem, (File) data.getSerializable("thumb"));
                    break;
            }
        }
    };

    public UploadWorkTask(Context context, LocalWork localWork, UploadStorage uploadStorage, UploadItem uploadItem, ShareTarget shareTarget) {
        this.context = context;
        this.localWork = localWork;
        this.uploadStorage = uploadStorage;
        this.uploadItem = uploadItem;
        this.shareTarget = shareTarget;
    }

    public void setExportManager(ExportManager exportManager) {
        this.exportManager = exportManager;
    }

    public void setOnUploadWorkProgressListener(OnUploadWorkProgressListener l) {
        this.listener = l;
    }

    /**
     * Resets per-run state, then starts the sequential export chain and the progress thread; that
     * thread later ends the run with success, or with a cancel signal once running is cleared.
     */
    public void start() {
        running = true;
        success = false;
        uploadDoneItems = 0;
        uploadedSizeMap = new HashMap<ExportItem, Long>();

        uploadWatchers = new ArrayList<MyUploadWatcher>();

        // 开始导出
        export();

        // 开始模拟导出进度
        runFakeExportProgress();
    }

    /**
     * Must follow start(), since exportingMap is created in export(). Clearing running stops
     * doExport() from taking the next request and upload() from starting new uploads; the progress
     * thread then sends the cancel signal.
     */
    public void cancel() {
        running = false;

        // 取消导出
        if (!exportingMap.isEmpty()) {
            Set<String> exportIds = exportingMap.keySet();
            for (String id : exportIds) {
                exportManager.cancel(id);
            }
        }

        // 取消上传
        if (uploadWatchers != null) {
            for (MyUploadWatcher watcher : uploadWatchers) {
                watcher.cancel();
            }
        }

    }

    /**
     * Restarts the whole run: outputs already on disk are skipped by doExport(), but their files
     * are uploaded again.
     */
    public void resume() {
        if (!running) {
            start();
        }
    }

    /**
     * Clearing running while success is set makes the progress thread stop without sending the
     * cancel signal.
     */
    protected void setSuccess() {
        running = false;
        success = true;
        handler.sendEmptyMessage(SIG_SUCCESS);
    }

    /**
     * Called from the progress thread; the value crosses to the handler's thread in arg1.
     */
    protected void setProgress(int progress) {
        Message msg = new Message();
        msg.what = SIG_PROGRESS;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    /**
     * Only clears running and posts the error; the progress thread then exits too and, since
     * success is false, also posts SIG_CANCEL.
     */
    protected void setFail(String error) {
        running = false;
        Message msg = new Message();
        msg.what = SIG_FAIL;
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Hands the ball-view output to the listener as a thumbnail; File is Serializable, so it can
     * travel in the Bundle.
     */
    protected void onExportThumb(File thumbFile) {
        Message msg = new Message();
        msg.what = SIG_THUMB;
        Bundle bundle = new Bundle();
        bundle.putSerializable("thumb", thumbFile);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Builds the full request list; its size is the number of items that must finish before
     * success, so photos need three and videos four.
     */
    protected void export() {
        logger.d("export");
        exportingMap = new HashMap<String, ExportItem>();
        exportRequests = new ArrayList<ExportRequest>();
        if (localWork.isPhoto()) {
            // 图片：小星球+球面+原图
            exportRequests.add(new ExportRequest_photo_little_star(localWork));
            exportRequests.add(new ExportRequest_photo_ball(localWork));
            exportRequests.add(new ExportRequest_photo_origin(localWork));
        } else {
            // 视频：小星球+球面+拼接+原片
            exportRequests.add(new ExportRequest_video_little_star_img(localWork));
            exportRequests.add(new ExportRequest_video_ball_image(localWork));
            exportRequests.add(new ExportRequest_video_stitch_img(localWork));
            exportRequests.add(new ExportRequest_video_origin(localWork, shareTarget));
        }
        totalHandleItems = exportRequests.size();
        // start hard working thread
        doExport();
    }

    /**
     * 取出item进行导出
     */
    private void doExport() {
        // The list only empties after the last request taken has been handled, because the next
        // call only comes from exportItemDone().
        if (exportRequests.isEmpty()) {
            exportDone = true;
            logger.d("全部导出完毕");
        } else if (running) {
            // Each request gets a short thread that takes it from the list and either handles an
            // existing output at once or enqueues the export, whose completion then arrives
            // through onComplete().
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Removed at once, so each request is taken only once per run.
                    ExportRequest exportRequest = exportRequests.get(0);
                    exportRequests.remove(0);
                    String path = exportRequest.getOutputPath();
                    File outputFile = new File(path);
                    String uploadKey = getUploadKeyForExportFile(exportRequest);
                    ExportItem exportItem = new ExportItem(exportRequest, outputFile, uploadKey);
                    // An output left from an earlier run is reused without exporting again, which
                    // lets resume() keep finished exports.
                    if (outputFile.exists()) {
                        logger.d("文件已导出，跳过 ", path);
                        exportItemDone(exportItem);
                    } else {
                        // The exporter writes to the request's output path, so its folder has to
                        // exist first.
                        outputFile.getParentFile().mkdirs();    // 创建目录
                        Request requestData = exportRequest.getRequest();
                        String exportTaskKey = exportManager.enqueue(requestData);
                        // Stored under the manager's key so onComplete(), onError() and
                        // onProgress() can recognise this task's exports.
                        exportingMap.put(exportTaskKey, exportItem);
                        logger.d("开始导出 ", path);
                    }
                }
            }).start();
        }
    }

    /**
     * Picks the storage key by the request's class; video stills share the star and ball keys used
     * for photos. Returns null when the item has no keys or the class is not listed, and such an
     * output is then counted as done without upload.
     */
    private String getUploadKeyForExportFile(ExportRequest exportRequest) {
        String uploadKey = null;
        UploadKeys uploadKeys = uploadItem.uploadKeys;
        if (uploadKeys != null) {
            if (exportRequest instanceof ExportRequest_photo_little_star) {
                uploadKey = uploadKeys.star_image;
            } else if (exportRequest instanceof ExportRequest_photo_ball) {
                uploadKey = uploadKeys.ball_image;
            } else if (exportRequest instanceof ExportRequest_photo_origin) {
                uploadKey = uploadKeys.origin_image;
            } else if (exportRequest instanceof ExportRequest_video_little_star_img) {
                uploadKey = uploadKeys.star_image;
            } else if (exportRequest instanceof ExportRequest_video_ball_image) {
                uploadKey = uploadKeys.ball_image;
            } else if (exportRequest instanceof ExportRequest_video_stitch_img) {
                uploadKey = uploadKeys.video_preview;
            } else if (exportRequest instanceof ExportRequest_video_origin) {
                uploadKey = uploadKeys.origin_video;
            }
        }
        return uploadKey;
    }

    /**
     * 导出结束处理，决定是否上传
     */
    private void exportItemDone(ExportItem exportItem) {
        // Ball outputs double as the thumbnail. If the cloud already holds the work, the task
        // succeeds here and the remaining requests are neither exported nor uploaded.
        if (exportItem.exportRequest instanceof ExportRequest_photo_ball
                || exportItem.exportRequest instanceof ExportRequest_video_ball_image) {
            onExportThumb(exportItem.file);
            if (uploadItem.exist) { // 表示云端存在，不需要上传
                logger.d("秒传了！");
                setSuccess();
                return;
            }
        }
        // The upload runs alongside the next export; an item without a key counts as done at once.
        if (exportItem.uploadKey != null) {
            upload(exportItem);
        } else {
            uploadDoneItems++;
        }
        // 下个任务继续
        doExport();
    }

    @Override
    public void onComplete(String exportTaskKey) {
        // Keys not in exportingMap are ignored, so only this task's exports advance the chain.
        if (exportingMap.containsKey(exportTaskKey)) {
            logger.d("导出完成 " + Thread.currentThread().getName(), exportTaskKey);
            ExportItem exportItem = exportingMap.get(exportTaskKey);
            exportingMap.remove(exportTaskKey);
            exportItemDone(exportItem);
        }
    }

    /**
     * when call cancel
     */
    @Override
    public void onCancel(String exportTaskKey) {
        // Only logs; the cancel signal to the listener comes from the progress thread.
        if (exportingMap.containsKey(exportTaskKey)) {
            logger.d("export onCancel", exportTaskKey);
        }
    }

    @Override
    public void onError(String exportTaskKey, int errorCode) {
        // One failed export fails the whole task, and the cleared running flag stops further
        // exports and uploads.
        if (exportingMap.containsKey(exportTaskKey)) {
            logger.d("export onError", exportTaskKey);
            logger.d("export errorCode", errorCode);
            setFail("导出【" + exportTaskKey + "】失败，错误码-->" + errorCode);
        }
    }

    @Override
    public void onProgress(String exportTaskKey, int progress) {
        // Kept for every tracked export, not only video ones; for photos the progress thread
        // ignores the value.
        if (exportingMap.containsKey(exportTaskKey)) {
            logger.d("export video progress", progress);
            videoExportProgress = progress;
        }
    }

    @Override
    public void onFileSizeChanged(String exportTaskKey, String outputPath, long fileSize) {

    }

    /**
     * Skipped after cancel or failure. Each upload gets its own client built from the storage
     * credentials and a watcher that records progress and success; the watcher is kept so cancel()
     * can stop it.
     */
    protected void upload(ExportItem exportItem) {
        if (running) {
            startTime = System.currentTimeMillis();

            totalSize += exportItem.file.length();

            String uploadKey = exportItem.uploadKey;
            File file = exportItem.file;
            logger.d("submit uploadKey", uploadKey);
            logger.d("submit file", file.getAbsolutePath());

            // start uploading
            OssSimpleUpload ossWrapper = new OssSimpleUpload(context, uploadStorage.region,
                    uploadStorage.appKey, uploadStorage.secretKey, uploadStorage.securityToken);
            MyUploadWatcher myUploadWatcher = new MyUploadWatcher(exportItem, ossWrapper);
            ossWrapper.setProgressCallback(myUploadWatcher);
            ossWrapper.setSuccessCallback(myUploadWatcher);

            ossWrapper.uploadFile(uploadStorage.bucket, uploadKey, file);
            uploadWatchers.add(myUploadWatcher);
        }
    }

    /**
     * 0~PROGRESS_EXPORT为导出进度
     */
    private void runFakeExportProgress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int progress = 0;
                Random random = new Random(System.currentTimeMillis());

                // nextInt(delta) yields 0 to delta minus 1, so photos step by 0 to 3 points and
                // videos by 0 to 1 every 150 ms.
                int delta = localWork.isPhoto() ? 4 : 2;   // 进度跳跃幅度
                // Videos split the export range: up to 40 simulated points plus up to 40 points
                // from the exporter's own progress.
                int exportMaxProgress = localWork.isPhoto() ? PROGRESS_EXPORT : PROGRESS_EXPORT / 2;

                while (!exportDone && running) {
                    progress = Math.min(progress + random.nextInt(delta), exportMaxProgress);
                    int videoProgress = 0;
                    if (localWork.isVideo()) {
                        // 确保是浮点乘法
                        float rate = videoExportProgress / 100.0f;
                        // Example: simulated 30 with videoExportProgress 50 gives 0.5 times 40, so
                        // 30 + 20 = 50 is shown.
                        videoProgress = (int) (rate * (PROGRESS_EXPORT - exportMaxProgress));
                    }
                    setProgress(progress + videoProgress);
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Reached when exports finish, on cancel or failure, or on instant success; the
                // upload phase follows only while still running, and it runs on this same thread.
                if (running) {
                    // 确保出现导出的最后预设值
                    setProgress(PROGRESS_EXPORT);
                    runUploadProgress();
                }
                // Covers both cancel and failure; after setSuccess() success is true, so nothing
                // more is sent.
                if (!running && !success) {
                    handler.sendEmptyMessage(SIG_CANCEL);
                }
            }
        }).start();
    }

    /**
     * 导出结束后，计算剩下的上传进度
     */
    private void runUploadProgress() {
        // Polls every 150 ms until the done count matches or running is cleared.
        while (running) {
            long totalUpload = 0;
            // Each entry holds the latest byte count of one upload, so the sum is the total sent
            // so far.
            Collection<Long> sizeGroup = uploadedSizeMap.values();
            for (Long size : sizeGroup) {
                totalUpload += size;
            }

            // Success needs uploadDoneItems to reach totalHandleItems; a request without an upload
            // key counts as done once exported.
            if (uploadDoneItems != totalHandleItems) {
                float rate = 1.0f * totalUpload / totalSize;
                // Example: 500 of 1000 bytes sent gives a rate of 0.5, and 80 + 0.5 times 20 = 90.
                int p = (int) (PROGRESS_EXPORT + (rate * (100 - PROGRESS_EXPORT)));
                setProgress(p);
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                }
            } else {
                setSuccess();
                break;
            }
        }
    }

    // 主要用于上传
    public class ExportItem {
        /**
         * Pairs a request with its output file and storage key; a null key means the file is not
         * uploaded.
         */
        public ExportRequest exportRequest;
        public File file;
        public String uploadKey;

        public ExportItem(ExportRequest exportRequest, File file, String uploadKey) {
            this.exportRequest = exportRequest;
            this.file = file;
            this.uploadKey = uploadKey;
        }
    }


    /**
     * 负责上传及其通知的类
     */
    private class MyUploadWatcher implements OSSProgressCallback<PutObjectRequest>,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

        private ExportItem exportItem;
        private OssSimpleUpload uploader;

        public MyUploadWatcher(ExportItem exportItem, OssSimpleUpload uploader) {
            this.exportItem = exportItem;
            this.uploader = uploader;
        }

        @Override
        public void onProgress(PutObjectRequest putObjectRequest, long nowBytes, long totalBytes) {
            // Replaces rather than adds, since nowBytes is the running total for this one file.
            uploadedSizeMap.put(exportItem, nowBytes);
        }

        @Override
        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
            logger.d("上传完成", exportItem.uploadKey);
            endTime = System.currentTimeMillis();
            // Measured from the latest upload() call, which may belong to a later file.
            int seconds = (int)((endTime - startTime)/1000);
            EventBus.getDefault().post(new UploadTimeEvent(seconds));
            // Counted toward totalHandleItems; runUploadProgress() reports success once the two
            // match.
            uploadDoneItems++;
        }

        @Override
        public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
            logger.d("上传失败", exportItem.uploadKey);
            // Once the task has stopped through cancel() or an earlier failure, no further error
            // is posted.
            if (running) {
                setFail("上传【" + exportItem.uploadKey + "】失败");
            }
        }

        public void cancel() {
            logger.d("取消上传", exportItem.uploadKey);
            // Called by the task's cancel() for every upload started in this run.
            uploader.cancel();
        }

    }

}
