/*
 * Builds a type 104 video export for a share target, with fov, distance and aspect ratio given by
 * the caller. The target picks the height and bitrate, the width follows from the ratio, and the
 * .mp4 name is built from the file path and the view matrix together.
 */
package com.melsatra.insta360air.service.share.export;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem_fb_youtube_share_quality;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.util.Utils;

import java.io.File;

import org.rajawali3d.math.Matrix4;

public class ExportRequest_video_wide_angle extends ExportRequest {
    private ShareTarget shareTarget;
    private double fov;
    private double distance;
    /**
     * Aspect pair as {width part, height part}; ratio[1] must be nonzero.
     */
    private int[] ratio;

    public ExportRequest_video_wide_angle(LocalWork work, Matrix4 extraMatrix, ShareTarget shareTarget, double fov, double distance, int[] ratio) {
        super(work, extraMatrix);
        this.shareTarget = shareTarget;
        this.fov = fov;
        this.distance = distance;
        this.ratio = ratio;
    }

    @Override
    protected int getExportType() {
        logger.i("zxz", "导出 小行星视频");
        return 104;
    }

    @Override
    public String getOutputPath() {
        File baseDir = getExportBaseDir();
        File saveDir = new File(baseDir, "video_wide_angle");
        // The view matrix is passed into the name key together with the path.
        File saveFile = new File(saveDir, Utils.getFileMd5Key(work.getFile().getAbsolutePath(), extraMatrix) + ".mp4");
        return saveFile.getAbsolutePath();
    }

    private int getShareVideoBitrate() {
        int bitrate;

        // Unlike the original-video request, facebook and youtube use the chosen bitrate as is,
        // with no presets based on source height.
        switch (shareTarget.getId()) {
            case "facebook":
            case "youtube":
                SelectionItem_fb_youtube_share_quality item = (SelectionItem_fb_youtube_share_quality) SelectionItem.getInstanceForId(17);
                bitrate = item.getSelectedBitrate();
                break;
            case "local":
                ARMetadata data = ARMetadataRetriever.getInstance().getARMetadata(work.getUrl(), SOURCE_TYPE.IMAGE);
                logger.i("zxz", "导出 local bitrate：" + (int) data.getBitrate());
                bitrate = (int) data.getBitrate();
                break;
            default:
                // Unknown targets fall back to 2 * 1024 * 1024 = 2097152.
                bitrate = 2 * 1024 * 1024;
                break;
        }

        return bitrate;
    }

    private int getShareVideoHeight() {
        int screenHeight;

        // facebook and youtube take the chosen height even when the source is shorter; local uses
        // the source height, and unknown targets get 720.
        switch (shareTarget.getId()) {
            case "facebook":
            case "youtube":
                SelectionItem_fb_youtube_share_quality item = (SelectionItem_fb_youtube_share_quality) SelectionItem.getInstanceForId(17);
                screenHeight = item.getSelectedHeight();
                break;
            case "local":
                ARMetadata data = ARMetadataRetriever.getInstance().getARMetadata(work.getUrl(), SOURCE_TYPE.IMAGE);
                logger.i("zxz", "导出 local height：" + (int) data.getHeight());
                screenHeight = (int) data.getHeight();
                break;
            default:
                screenHeight = 720;
                break;
        }

        return screenHeight;
    }

    @Override
    public Request getRequest() {
        int height = getShareVideoHeight();
        // Height comes first and the width is derived with integer division: 720 with {4, 3} gives
        // 720 / 3 * 4 = 960, and 1000 with {16, 9} gives 111 * 16 = 1776.
        int width = height / ratio[1] * ratio[0];

        Logger logger = Logger.getLogger("monster");
        logger.d("fov", fov);
        logger.d("distance", distance);

        // Bitrate, size, fov and distance are set after the base has filled in the matrices, logo
        // and options.
        Request request = super.getRequest();
        request.setBitrate(getShareVideoBitrate());
        request.setWidth(width);
        request.setHeight(height);
        request.setFov(fov);
        request.setDistance(distance);
        return request;
    }

}
