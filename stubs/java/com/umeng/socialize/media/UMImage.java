/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize; not served here), written from the
 * app's calls. It behaves as on a device without the target apps:
 * an image attached to a share.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
