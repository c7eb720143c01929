/*
 * Builds a 512 by 512 little-star JPEG thumbnail of a video with export type 101 and fov 135,
 * saved under video_little_star with the video's name changed to .jpg.
 */
package com.melsatra.insta360air.service.share.export;

import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.util.FileKit;

import java.io.File;

import org.rajawali3d.math.Matrix4;

public class ExportRequest_video_little_star_img extends ExportRequest {

    public ExportRequest_video_little_star_img(LocalWork localWork) {
        super(localWork);
    }

    public ExportRequest_video_little_star_img(LocalWork work, Matrix4 extraMatrix) {
        super(work, extraMatrix);
    }

    @Override
    public Request getRequest() {
        Request request = super.getRequest();
        request.setHeight(512);
        request.setWidth(512);
        request.setFov(135);
        // Unlike the photo little-star request, no Model option is added, so only the base options
        // are sent.
        return request;
    }

    @Override
    protected int getExportType() {
        return 101;
    }

    @Override
    public String getOutputPath() {
        File baseDir = getExportBaseDir();
        File saveDir = new File(baseDir, "video_little_star");
        File saveFile = new File(saveDir, FileKit.replaceFileExtension(work.getFile(), "jpg"));
        return saveFile.getAbsolutePath();
    }

}
