/*
 * Builds a 512 by 512 little-star JPEG thumbnail request for a photo with export type 101 and fov
 * 135. It adds the photo little-star model option and stores the result under photo_little_star.
 */
package com.melsatra.insta360air.service.share.export;

import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.util.FileKit;

import java.io.File;

import org.rajawali3d.math.Matrix4;

public class ExportRequest_photo_little_star extends ExportRequest {

    public ExportRequest_photo_little_star(LocalWork localWork) {
        super(localWork);
    }

    public ExportRequest_photo_little_star(LocalWork work, Matrix4 extraMatrix) {
        super(work, extraMatrix);
    }

    @Override
    public Request getRequest() {
        Request request = super.getRequest();
        request.setHeight(512);
        request.setWidth(512);
        // Unlike the magic-ball request, no distance is set here, so the Request keeps its own
        // distance.
        request.setFov(135);
        request.setOption("Model", "Air.ThumbLittleStar.Photo");

        return request;
    }

    @Override
    protected int getExportType() {
        return 101;
    }

    @Override
    public String getOutputPath() {
        File baseDir = getExportBaseDir();
        File saveDir = new File(baseDir, "photo_little_star");
        File saveFile = new File(saveDir, FileKit.replaceFileExtension(work.getFile(), "jpg"));
        return saveFile.getAbsolutePath();
    }

}
