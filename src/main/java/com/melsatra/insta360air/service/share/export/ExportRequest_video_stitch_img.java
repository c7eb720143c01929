/*
 * Builds a full-panorama JPEG still from a video with export type 100 and height 0, saved under
 * video_stitch with the video's file name changed to .jpg; it keeps any view matrix the caller
 * passes.
 */
package com.melsatra.insta360air.service.share.export;

import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.util.FileKit;

import java.io.File;

import org.rajawali3d.math.Matrix4;

public class ExportRequest_video_stitch_img extends ExportRequest {

    public ExportRequest_video_stitch_img(LocalWork localWork) {
        super(localWork);
    }

    public ExportRequest_video_stitch_img(LocalWork work, Matrix4 extraMatrix) {
        super(work, extraMatrix);
    }

    @Override
    public Request getRequest() {
        Request request = super.getRequest();
        // No width, fov or quality is set, so the Request keeps its own values for those.
        request.setHeight(0);

        return request;
    }

    @Override
    protected int getExportType() {
        return 100;
    }

    @Override
    public String getOutputPath() {
        File baseDir = getExportBaseDir();
        File saveDir = new File(baseDir, "video_stitch");
        File saveFile = new File(saveDir, FileKit.replaceFileExtension(work.getFile(), "jpg"));
        return saveFile.getAbsolutePath();
    }

}
