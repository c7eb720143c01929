/*
 * Stand-in for the Sina Weibo Android SDK (not served here), written from the app's calls. It
 * behaves as on a device without the Weibo client, with no Weibo service reachable:
 * the web page card of a Weibo share message.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    private Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
