/*
 * Carries an upload storage description and one upload item from sender to receiver, both by
 * reference and null until set. The two fields are package-private, so classes in this package can
 * read them without going through the getters.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.model.upload.UploadItem;
import com.melsatra.insta360air.model.upload.UploadStorage;

public class AirShareCheckAliyunResultEvent extends BaseShareEvent {

    UploadStorage mUploadStorage;
    UploadItem mUploadItem;

    public AirShareCheckAliyunResultEvent(int eventCode) {
        super(eventCode);
    }

    public void setUploadStorage(UploadStorage uploadStorage) {
        this.mUploadStorage = uploadStorage;
    }

    public void setUploadItem(UploadItem uploadItem) {
        this.mUploadItem = uploadItem;
    }

    public UploadStorage getUploadStorage() {
        return mUploadStorage;
    }

    public UploadItem getUploadItem() {
        return mUploadItem;
    }
}
