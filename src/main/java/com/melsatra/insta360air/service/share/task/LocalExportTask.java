/*
 * Exports a local work to a file through a shared ExportManager and reports progress, success or
 * failure through the base task. run registers this task as an export listener, builds an
 * ExportRequest from the edit type and parameters, and then does one of three things. If the
 * output file already exists, it reports success at once. If it does not, it enqueues the request
 * and keeps the returned id. If no request can be built, it fails. Listener callbacks act only on
 * events whose id matches the stored id. For photos, a helper thread simulates progress.
 */
package com.melsatra.insta360air.service.share.task;

import android.content.Context;

import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360air.event.ExportTimeEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.share.ShareEditParam;
import com.melsatra.insta360air.service.share.ShareEditType;
import com.melsatra.insta360air.service.share.export.ExportRequest;
import com.melsatra.insta360air.service.share.export.ExportRequest_photo_little_star2;
import com.melsatra.insta360air.service.share.export.ExportRequest_photo_origin;
import com.melsatra.insta360air.service.share.export.ExportRequest_video_origin;
import com.melsatra.insta360air.service.share.export.ExportRequest_video_wide_angle;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.util.ThreadKit;

import java.io.File;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class LocalExportTask extends BaseExportTask {

    public static final Logger logger = Logger.getLogger(LocalExportTask.class);

    /**
     * Wall-clock milliseconds taken just after the request is enqueued; setSuccess subtracts it
     * from endTime.
     */
    private long startTime;

    private long endTime;


    private File exportFile;
    /**
     * Id returned by enqueue, used to filter callbacks from the shared manager; cancel clears it
     * so any later callback no longer matches.
     */
    private String exportId;
    private ProgressThread progressThread;
    private ShareTarget shareTarget;

    public LocalExportTask(Context context, ExportManager exportManager, LocalWork work,
                           ShareEditType shareEditType,
                           ShareEditParam shareEditParam,
                           ShareTarget shareTarget) {
        super(context, exportManager, work, shareEditType, shareEditParam);
        this.shareTarget = shareTarget;
    }

    @Override
    public void run() {
        super.run();
        // Registered before enqueue so callbacks for the new id can reach this task.
        exportManager.addOnExportListener(this);
        ExportRequest exportRequest = getExportRequest();
        if (exportRequest != null) {
            exportFile = new File(exportRequest.getOutputPath());
            // An output file that is already present counts as a finished export, and no request
            // is enqueued.
            if (exportFile.exists()) {
                setSuccess();
            } else {
                // Creates the output folder so the exporter can write the file.
                exportFile.getParentFile().mkdirs();
                exportId = exportManager.enqueue(exportRequest.getRequest());
                // The thread only produces progress for photos; video progress arrives through
                // onProgress.
                progressThread = new ProgressThread();
                progressThread.start();
                startTime = System.currentTimeMillis();
            }
        } else {
            // A null request means the edit type matched none of the branches in getExportRequest.
            onFail("没有可执行的导出任务", -1001);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (exportId != null) {
            exportManager.cancel(exportId);
            exportId = null;
        }
        if (progressThread != null) {
            progressThread = null;
        }
    }

    @Override
    public void onComplete(String exportID) {
        // equals is called on the incoming id, so a null stored id (after cancel) simply fails to
        // match.
        if (exportID.equals(exportId)) {
            setSuccess();
        }
    }

    private void setSuccess() {
        endTime = System.currentTimeMillis();
        // Integer division truncates to whole seconds, so 4500 ms becomes 4.
        int time = (int) ((endTime - startTime) / 1000);
        EventBus.getDefault().post(new ExportTimeEvent(time));
        onSuccess();
    }

    @Override
    public void onCancel(String id) {
    }

    @Override
    public void onError(String exportID, int errCode) {
        if (exportID.equals(exportId)) {
            onFail("ErrorCode:" + errCode, errCode);
        }
    }

    @Override
    public void onProgress(String exportId, int percentage) {
        if (exportId.equals(this.exportId)) {
            setProgress(percentage);
        }
    }

    public File getExportFile() {
        return exportFile;
    }

    /**
     * Maps each supported edit type to a request class. The non-Export pano image and pano video
     * types pass the user's extraMatrix, while their Export variants omit it. Little-star images
     * and wide-angle videos take fov, distance and ratio in both variants. Any other type returns
     * null.
     */
    private ExportRequest getExportRequest() {
        ExportRequest exportRequest = null;

        if (shareEditType.equals(ShareEditType.PanoImage)) {
            exportRequest = new ExportRequest_photo_origin(work, shareEditParam.extraMatrix);
        } else if (shareEditType.equals(ShareEditType.PanoImageExport)) {
            exportRequest = new ExportRequest_photo_origin(work);
        } else if (shareEditType.equals(ShareEditType.LittleStarImage) || shareEditType.equals(ShareEditType.LittleStarImageExport)) {
            exportRequest = new ExportRequest_photo_little_star2(work, shareEditParam.extraMatrix, shareEditParam.fov, shareEditParam.distance, shareEditParam.ratio);
        } else if (shareEditType.equals(ShareEditType.PanoVideo)) {
            exportRequest = new ExportRequest_video_origin(work, shareEditParam.extraMatrix, shareTarget);
        } else if (shareEditType.equals(ShareEditType.PanoVideoExport)) {
            exportRequest = new ExportRequest_video_origin(work, shareTarget);
        } else if (shareEditType.equals(ShareEditType.WideAngleVideo) || shareEditType.equals(ShareEditType.WideAngleVideoExport)) {
            logger.i("zxz", "导出 " + shareEditType.getTitle());
            exportRequest = new ExportRequest_video_wide_angle(work, shareEditParam.extraMatrix, shareTarget, shareEditParam.fov, shareEditParam.distance, shareEditParam.ratio);
        }

        return exportRequest;
    }


    /**
     * Fakes photo progress: every 100 ms it adds a random step of 0 to 9 and stops once the value
     * reaches 99 or more. For example, 95 plus 7 gives 102, which ends the loop. It always
     * finishes by reporting 100, even when the inherited isRunning flag ends the loop early.
     */
    private class ProgressThread extends Thread {

        @Override
        public void run() {
            if (work.isPhoto()) {
                int progress = 0;
                Random random = new Random(System.currentTimeMillis());
                while (isRunning) {
                    if (progress < 99) {
                        setProgress(progress);
                    } else {
                        break;
                    }
                    ThreadKit.sleep(100);
                    progress += random.nextInt(10);
                }
                setProgress(100);
            }
        }
    }

}
