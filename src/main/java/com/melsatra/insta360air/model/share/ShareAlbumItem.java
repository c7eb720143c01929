/*
 * Per-work state for the share album: the local work, its thumbnail, upload progress and outcome
 * flags, the upload item and task tied to it, and the user's hint and edit text. It is a plain
 * mutable holder. Nothing here links the flags, so callers set progress, fail and uploadDone
 * independently.
 */
package com.melsatra.insta360air.model.share;

import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.upload.UploadItem;
import com.melsatra.insta360air.service.share.task.UploadWorkTask;

import java.io.File;

public class ShareAlbumItem {
    private LocalWork work;
    private File thumbFile;
    /**
     * Starts at 0; no range is enforced here.
     */
    private int progress;
    private boolean fail;
    private boolean uploadDone;
    /**
     * Null until setUploadItem is called; the same holds for thumbFile and uploadWorkTask.
     */
    private UploadItem uploadItem;
    private UploadWorkTask uploadWorkTask;

    private String hintText;
    private String editText;

    public ShareAlbumItem(LocalWork work) {
        this.work = work;
    }

    public LocalWork getWork() {
        return work;
    }

    public void setUploadItem(UploadItem uploadItem) {
        this.uploadItem = uploadItem;
    }

    public UploadItem getUploadItem() {
        return uploadItem;
    }

    public File getThumbFile() {
        return thumbFile;
    }

    public void setThumbFile(File thumbFile) {
        this.thumbFile = thumbFile;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isFail() {
        return fail;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }

    public UploadWorkTask getUploadWorkTask() {
        return uploadWorkTask;
    }

    public void setUploadWorkTask(UploadWorkTask uploadWorkTask) {
        this.uploadWorkTask = uploadWorkTask;
    }

    public boolean isUploadDone() {
        return uploadDone;
    }

    public void setUploadDone(boolean uploadDone) {
        this.uploadDone = uploadDone;
    }


    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public String getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    /**
     * Returns the edit text, or "" when it is null or empty, so callers always get a non-null
     * string.
     */
    public String getDescription()  {
        if (editText == null || editText.length() == 0) {

            return "";
        } else {
            return editText;
        }
    }
}
