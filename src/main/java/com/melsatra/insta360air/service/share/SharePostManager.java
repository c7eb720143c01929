/*
 * Holds the post being created for one local work, and the result the server returned when the
 * post was created. A single static instance is created through forWork and read back through
 * getInstance.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360air.api.apiresult.share.CreatePostResultData;
import com.melsatra.insta360air.model.local.LocalWork;

public class SharePostManager extends ShareManager {

    private LocalWork work;
    private CreatePostResultData createPostResultData;
    private static SharePostManager instance;

    /**
     * Returns null until forWork has been called at least once.
     */
    public static SharePostManager getInstance() {
        return instance;
    }

    /**
     * Each call replaces the shared instance, dropping the earlier work, its post result and the
     * share settings held in the base class.
     */
    public static SharePostManager forWork(LocalWork work) {
        instance = new SharePostManager(work);
        return instance;
    }

    private SharePostManager(LocalWork work) {
        this.work = work;
    }

    public LocalWork getWork() {
        return work;
    }

    public CreatePostResultData getCreatePostResultData() {
        return createPostResultData;
    }

    public void setCreatePostResultData(CreatePostResultData createPostResultData) {
        this.createPostResultData = createPostResultData;
    }
}
