/*
 * Base for share flows: it holds the share target, whether to upload to the server and the
 * daily-select flag, so subclasses share them. Until set, the target is null and both flags are
 * false.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360air.service.share.target.ShareTarget;

@SuppressWarnings("WeakerAccess")
public abstract class ShareManager {

    protected ShareTarget shareTarget;
    protected boolean uploadToServer;
    protected boolean dailySelect;

    public ShareTarget getShareTarget() {
        return shareTarget;
    }

    public void setShareTarget(ShareTarget shareTarget) {
        this.shareTarget = shareTarget;
    }

    public boolean isUploadToServer() {
        return uploadToServer;
    }

    public void setUploadToServer(boolean uploadToServer) {
        this.uploadToServer = uploadToServer;
    }

    public boolean isDailySelect() {
        return dailySelect;
    }

    public void setDailySelect(boolean dailySelect) {
        this.dailySelect = dailySelect;
    }
}
