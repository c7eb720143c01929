/*
 * Builds the full-panorama video export (type 102) for a share target, where the target id picks
 * the bitrate and height. Local saves read source metadata, facebook and youtube use the user's
 * chosen quality, and any other target gets fixed values. The output is an .mp4 under
 * video_origin, named by Utils.getFileMd5Key of the file path.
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

public class ExportRequest_video_origin extends ExportRequest {

    Logger logger = Logger.getLogger("monster");
    private ShareTarget shareTarget;

    public ExportRequest_video_origin(LocalWork work, ShareTarget shareTarget) {
        super(work);
        this.shareTarget = shareTarget;
    }

    public ExportRequest_video_origin(LocalWork work, Matrix4 extraMatrix, ShareTarget shareTarget) {
        // The view matrix is replaced by null, so only the stored Euler angles feed the pre
        // matrix, while the single-share directory is still used.
        super(work, null);
        this.shareTarget = shareTarget;
    }

    @Override
    protected int getExportType() {
        return 102;
    }

    @Override
    public String getOutputPath() {
        File baseDir = getExportBaseDir();
        File saveDir = new File(baseDir, "video_origin");
        logger.i("zxz", "work file: " + work.getFile());
        File saveFile = new File(saveDir, Utils.getFileMd5Key(work.getFile().getAbsolutePath(), "") + ".mp4");
        return saveFile.getAbsolutePath();
    }

    private int getShareVideoBitrate() {
        // shareTarget must not be null, because both this log call and the switch read its id; a
        // null id would also throw in the string switch.
        logger.d("getShareVideoBitrate shareTarget---", shareTarget.getId());
        int bitrate;
        switch (shareTarget.getId()) {
            case "local":
                ARMetadata data = ARMetadataRetriever.getInstance().getARMetadata(work.getUrl(), SOURCE_TYPE.IMAGE);
                logger.i("zxz", "local:");
                bitrate = (int) data.getBitrate();
                break;
            case "facebook":
            case "youtube":
                bitrate = getConfigVideoBitrate();
                break;
            default:
                // Unknown targets fall back to 2 * 1024 * 1024 = 2097152.
                bitrate = 2 * 1024 * 1024;
                break;
        }
        return bitrate;
    }

    private int getConfigVideoBitrate() {
        ARMetadata data = ARMetadataRetriever.getInstance().getARMetadata(work.getUrl(), SOURCE_TYPE.VIDEO);
        SelectionItem_fb_youtube_share_quality item = (SelectionItem_fb_youtube_share_quality) SelectionItem.getInstanceForId(17);
        int bitrate = -1;
        // The source height picks a preset only when the source is shorter than the chosen height.
        // A height of 960 gives 6291456, 1280 gives 10485760 and 1504 gives 15728640. Other
        // heights, and sources at or above the chosen height, use the chosen bitrate; for example,
        // a 1280 source with a taller chosen height gets 10485760.
        if (data.getHeight() < item.getSelectedHeight()) {
            int height = (int) data.getHeight();
            switch (height) {
                case 960:
                    bitrate = 6 * 1024 * 1024;
                    break;
                case 1280:
                    bitrate = 10 * 1024 * 1024;
                    break;
                case 1504:
                    bitrate = 15 * 1024 * 1024;
                    break;
                default:
                    bitrate = item.getSelectedBitrate();
                    break;
            }
        } else {
            bitrate = item.getSelectedBitrate();
        }

        return bitrate;
    }

    private int getConfigVideoHeight() {
        ARMetadata data = ARMetadataRetriever.getInstance().getARMetadata(work.getUrl(), SOURCE_TYPE.VIDEO);
        SelectionItem_fb_youtube_share_quality item = (SelectionItem_fb_youtube_share_quality) SelectionItem.getInstanceForId(17);
        int height;
        // The result is the smaller of the source height and the chosen height; for example, a 960
        // source with 1504 chosen gives 960.
        if (data.getHeight() < item.getSelectedHeight()) {
            height = (int) data.getHeight();

        } else {
            height = item.getSelectedHeight();
        }

        return height;
    }

    private int getShareVideoHeight() {
        int height;
        switch (shareTarget.getId()) {
            case "local":
                ARMetadata data = ARMetadataRetriever.getInstance().getARMetadata(work.getUrl(), SOURCE_TYPE.IMAGE);
                height = (int) data.getHeight();
                break;
            case "facebook":
            case "youtube":
                height = getConfigVideoHeight();
                break;
            default:
                // Unknown targets get a fixed height of 720.
                height = 720;
                break;
        }

        return height;
    }

    @Override
    public Request getRequest() {
        Request request = super.getRequest();
        // Bitrate and height are computed separately, so for facebook and youtube both the
        // metadata and selection item 17 are read twice.
        request.setBitrate(getShareVideoBitrate());
        request.setHeight(getShareVideoHeight());
        return request;
    }

}
