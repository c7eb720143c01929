/*
 * Builds a 512 by 512 JPEG magic-ball thumbnail request for a photo. It uses export type 103 at
 * distance 1044 and fov 100, and saves under photo_magic_ball with the work's file name changed to
 * .jpg.
 */
package com.melsatra.insta360air.service.share.export;

import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.util.FileKit;

import java.io.File;

import org.rajawali3d.math.Matrix4;

public class ExportRequest_photo_ball extends ExportRequest {

    public ExportRequest_photo_ball(LocalWork work) {
        super(work);
    }

    public ExportRequest_photo_ball(LocalWork work, Matrix4 extraMatrix) {
        super(work, extraMatrix);
    }

    @Override
    protected int getExportType() {
        return 103;
    }

    @Override
    public String getOutputPath() {
        File baseDir = getExportBaseDir();
        File saveDir = new File(baseDir, "photo_magic_ball");
        // The output name reuses the work's file name with its extension replaced, so exporting
        // the same work twice targets the same file.
        File saveFile = new File(saveDir, FileKit.replaceFileExtension(work.getFile(), "jpg"));
        return saveFile.getAbsolutePath();
    }

    @Override
    public Request getRequest() {
        Request request = super.getRequest();
        request.setHeight(512);
        request.setWidth(512);
        request.setDistance(1044);
        request.setFov(100);
        request.setOption("Model", "Air.ThumbMagicBall.Photo");

        return request;
    }
}
