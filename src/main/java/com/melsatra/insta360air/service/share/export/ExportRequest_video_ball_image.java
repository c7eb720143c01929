/*
 * Builds a 512 by 512 JPEG magic-ball thumbnail of a video with export type 103, distance 1100 and
 * fov 100, saved under video_magic_ball.
 */
package com.melsatra.insta360air.service.share.export;

import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.util.FileKit;

import java.io.File;

import org.rajawali3d.math.Matrix4;

public class ExportRequest_video_ball_image extends ExportRequest {

    public ExportRequest_video_ball_image(LocalWork work) {
        super(work);
    }

    public ExportRequest_video_ball_image(LocalWork work, Matrix4 extraMatrix) {
        super(work, extraMatrix);
    }

    @Override
    protected int getExportType() {
        return 103;
    }

    @Override
    public String getOutputPath() {
        File baseDir = getExportBaseDir();
        File saveDir = new File(baseDir, "video_magic_ball");
        File saveFile = new File(saveDir, FileKit.replaceFileExtension(work.getFile(), "jpg"));
        return saveFile.getAbsolutePath();
    }

    @Override
    public Request getRequest() {
        Request request = super.getRequest();
        request.setHeight(512);
        request.setWidth(512);
        // Distance is 1100 here, against 1044 for the photo magic ball, and no Model option is
        // set.
        request.setDistance(1100);
        request.setFov(100);
        return request;
    }
}
