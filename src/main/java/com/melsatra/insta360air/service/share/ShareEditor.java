/*
 * Decides which edit modes and which extra inputs the share screen offers for a work and a chosen
 * target. getShareEditTypes picks modes from whether the work is a photo, whether the target id is
 * "local", and what the target reports through isSupportResource and isSupportLink.
 * getShareEditExtras then picks the inputs for one chosen mode.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Facebook;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;

import java.util.ArrayList;
import java.util.List;

public class ShareEditor {

    private static ShareEditor instance;

    /**
     * Lazily creates one shared instance on the first call; the editor keeps no state of its own.
     */
    public static ShareEditor getInstance() {
        if (instance == null) {
            instance = new ShareEditor();
        }
        return instance;
    }

    public static final com.melsatra.insta360air.log.Logger logger = Logger.getLogger(ShareEditor.class);

    /**
     * Entries keep the order they are added in. A photo on the local target yields PanoImageExport
     * and LittleStarImageExport, preceded by TemplateImage when isSupportResource(false, false)
     * holds. A video on the local target always yields PanoVideoExport, then WideAngleVideoExport.
     * Other targets get the non-export modes only when their checks pass, so the list can be
     * empty.
     */
    public List<ShareEditType> getShareEditTypes(LocalWork work, ShareTarget shareTarget) {
        List<ShareEditType> list = new ArrayList<>();
        if (work.isPhoto()) {
            if (shareTarget.isSupportResource(false, false)) {
                list.add(ShareEditType.TemplateImage);
            }
            if (shareTarget.getId().equals("local")) {
                list.add(ShareEditType.PanoImageExport);
            } else {
                if (shareTarget.isSupportResource(true, true) || shareTarget.isSupportLink()) {
                    list.add(ShareEditType.PanoImage);
                }
            }
            if (shareTarget.getId().equals("local")) {
                list.add(ShareEditType.LittleStarImageExport);
            } else {
                if (shareTarget.isSupportResource(true, false)) {
                    list.add(ShareEditType.LittleStarImage);
                }
            }
        } else {
            if (shareTarget.getId().equals("local")) {
                list.add(ShareEditType.PanoVideoExport);
            } else {
                if (shareTarget.isSupportResource(false, true) || shareTarget.isSupportLink()) {
                    list.add(ShareEditType.PanoVideo);
                }
            }

            if (shareTarget.getId().equals("local")) {
                list.add(ShareEditType.WideAngleVideoExport);
            } else {
                if (shareTarget.isSupportResource(false, false)) {
                    list.add(ShareEditType.WideAngleVideo);
                }
            }
        }
        return list;
    }

    /**
     * Animation comes first, and only for TemplateImage. A Facebook target then always gets
     * Description and Accessibility, so TemplateImage shared to Facebook yields Animation,
     * Description, Accessibility. Any other target gets Description only when none of the listed
     * conditions holds.
     */
    public List<ShareEditExtra> getShareEditExtras(ShareEditType shareEditType, ShareTarget shareTarget) {
        List<ShareEditExtra> list = new ArrayList<>();
        if (shareEditType.equals(ShareEditType.TemplateImage)) {
            list.add(ShareEditExtra.Animation);
        }
        if (shareTarget instanceof ShareTarget_Facebook) {
            list.add(ShareEditExtra.Description);
            list.add(ShareEditExtra.Accessibility);
        } else if (shareEditType.equals(ShareEditType.LittleStarImage)

                // WideAngleVideo 不需要描述
                || shareEditType.equals(ShareEditType.WideAngleVideo)

                // 支持全景视频不需要
                || shareTarget.isSupportResource(false, true)

                // 保存到本地不需要
                || shareTarget instanceof ShareTarget_Local

                // 全景模板不需要
                || shareEditType.equals(ShareEditType.TemplateImage)) {
            // do nothing
        } else {
            list.add(ShareEditExtra.Description);
        }
        return list;
    }
}
