/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize; not served here), written from the
 * app's calls. It behaves as on a device without the target apps:
 * the callback of a share.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
