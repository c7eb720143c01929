/*
 * Builds a little-star photo request whose fov, distance and aspect ratio come from the caller.
 * The output height is the source image's height, the width follows from ratio, and the file is
 * saved under photo_little_star2.
 */
package com.melsatra.insta360air.service.share.export;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.util.FileKit;

import java.io.File;

import org.rajawali3d.math.Matrix4;

public class ExportRequest_photo_little_star2 extends ExportRequest {

    public static final Logger logger = Logger.getLogger(ExportRequest_photo_little_star2.class);

    private double fov;
    private double distance;
    /**
     * Aspect pair as {width part, height part}; it needs two entries, and ratio[1] must be
     * nonzero.
     */
    private int[] ratio;

    public ExportRequest_photo_little_star2(LocalWork work, Matrix4 extraMatrix, double fov, double distance, int[] ratio) {
        super(work, extraMatrix);

        this.fov = fov;
        this.distance = distance;
        this.ratio = ratio;
    }

    @Override
    protected int getExportType() {
        return 101;
    }

    @Override
    public String getOutputPath() {
        File baseDir = getExportBaseDir();
        File saveDir = new File(baseDir, "photo_little_star2");
        File saveFile = new File(saveDir, FileKit.replaceFileExtension(work.getFile(), "jpg"));
        return saveFile.getAbsolutePath();
    }

    @Override
    public Request getRequest() {
        // Metadata is read before super.getRequest, so the output size comes from the source file
        // and not from any view.
        ARMetadata data = ARMetadataRetriever.getInstance().getARMetadata(work.getUrl(), SOURCE_TYPE.IMAGE);

        int height = (int) data.getHeight();
        // Integer division runs first: height 1504 with ratio {16, 9} gives 1504 / 9 = 167, then
        // 167 * 16 = 2672.
        int width = height / ratio[1] * ratio[0];

        Request request = super.getRequest();
        request.setWidth(width);
        request.setHeight(height);
        request.setFov(fov);
        request.setDistance(distance);

        return request;
    }

}
