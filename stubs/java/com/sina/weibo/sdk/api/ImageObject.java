/*
 * Stand-in for the Sina Weibo Android SDK (not served here), written from the app's calls. It
 * behaves as on a device without the Weibo client, with no Weibo service reachable:
 * the image part of a Weibo share message.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    private Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
