/*
 * Carries three references: the storage description, the upload item and an ApiCover. Each is set
 * independently by its own setter and read back unchanged. Any that is not set stays null, so a
 * receiver has to check each one before use.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.api.airresult.struct.ApiCover;
import com.melsatra.insta360air.model.upload.UploadItem;
import com.melsatra.insta360air.model.upload.UploadStorage;

public class AirShareRequestUploadKeyResultEvent extends BaseShareEvent {

    private UploadStorage mUploadStorage;

    private UploadItem mUploadItem;

    private ApiCover mApiCover;

    public AirShareRequestUploadKeyResultEvent(int eventCode) {
        super(eventCode);
    }

    public void setUploadStorage(UploadStorage uploadStorage) {
        this.mUploadStorage = uploadStorage;
    }

    public UploadStorage getUploadStorage() {
        return mUploadStorage;
    }


    public void setUploadItem(UploadItem uploadItem) {
        this.mUploadItem = uploadItem;
    }

    public UploadItem getUploadItem() {
        return mUploadItem;
    }

    public ApiCover getApiCover() {
        return mApiCover;
    }

    public void setApiCover(ApiCover apiCover) {
        this.mApiCover = apiCover;
    }
}
