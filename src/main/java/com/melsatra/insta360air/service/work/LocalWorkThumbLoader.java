/*
 * Loads thumbnails of local works into image views at a size fixed once from the screen. The first
 * getInstance() creates the loader and measures the top activity's display, so an activity must be
 * on the stack at that moment. loadThumb() then hands that size and the file path to the shared
 * ImageFetcher.
 */
package com.melsatra.insta360air.service.work;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.util.DensityKit;

public class LocalWorkThumbLoader {

    private static LocalWorkThumbLoader instance;

    private int thumbnailWidth;
    private int thumbnailHeight;

    public static LocalWorkThumbLoader getInstance() {
        if (instance == null) {
            instance = new LocalWorkThumbLoader();
            instance.init();
        }
        return instance;
    }

    private void init() {
        if (this.thumbnailWidth == 0 || this.thumbnailHeight == 0) {
            ActivityStack activityStack = (ActivityStack) Singleton.get(ActivityStack.class);
            Activity activity = activityStack.getTopActivity();

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // Width is the shorter screen side minus a 24 dp margin, and height is half of it: a
            // 1080x1920 screen where 24 dp is 72 px gives 1008x504.
            this.thumbnailWidth = Math.min(screenWidth, screenHeight) - DensityKit.dip2px(activity, 24);
            this.thumbnailHeight = (int) (this.thumbnailWidth / 2);
        }
    }

    public void loadThumb(String originFilePath, ImageView imageView) {
        // Set on every call because the fetcher is shared and its size applies to the load that
        // follows.
        ImageFetcher.getInstance().setImageSize(thumbnailWidth, thumbnailHeight);
        ImageFetcher.getInstance().loadImage(originFilePath, imageView);
    }

}
