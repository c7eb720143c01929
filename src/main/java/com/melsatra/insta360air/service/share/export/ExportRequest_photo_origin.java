/*
 * Builds the full-panorama photo export (type 100) at the user's chosen share quality. The file is
 * named by Utils.getFileMd5Key of the file path, so equal paths map to the same output under
 * photo_origin.
 */
package com.melsatra.insta360air.service.share.export;

import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem_image_share_quality;
import com.melsatra.insta360air.util.Utils;

import java.io.File;

import org.rajawali3d.math.Matrix4;

public class ExportRequest_photo_origin extends ExportRequest{

    public ExportRequest_photo_origin(LocalWork work) {
        super(work);
    }

    /**
     * Passes null instead of extraMatrix, so the request still uses the single-share directory but
     * builds its pre matrix from the stored Euler angles alone.
     */
    public ExportRequest_photo_origin(LocalWork work, Matrix4 extraMatrix) {
        super(work, null);
    }


    @Override
    protected int getExportType() {
        return 100;
    }

    @Override
    public String getOutputPath() {
        File baseDir = getExportBaseDir();
        File saveDir = new File(baseDir, "photo_origin");
        File saveFile = new File(saveDir, Utils.getFileMd5Key(work.getFile().getAbsolutePath(), "") + ".jpg");
        return saveFile.getAbsolutePath();
    }


    private int getSharePhotoQuality() {
        // Selection item 18 is cast to the image-share-quality type, and its selected quality
        // becomes the request quality.
        SelectionItem_image_share_quality item = (SelectionItem_image_share_quality) SelectionItem.getInstanceForId(18);
        return item.getSelectedQuality();
    }

    @Override
    public Request getRequest() {
        Request request = super.getRequest();
        request.setQuality(getSharePhotoQuality());
        request.setHeight(0);
        request.setOption("Model", "Air.Panorama.Photo");

        return request;
    }
}
