/*
 * An image view that freezes the last rendered panorama frame. keepLastFrame shows the view and
 * asks the renderer to capture the screen region covered by this view, passing itself as the
 * callback. onCapture posts a runnable to the view's message queue, which sets the bitmap and
 * saves it through Utils.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.insta360air.util.Utils;

public class CaptureLastFrame extends ImageView implements CaptureScreenCallback {
    public CaptureLastFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        initUI();
    }

    private void initUI() {
        this.setVisibility(GONE);
    }

    public void keepLastFrame(Insta360PanoRenderer panoRenderer) {
        this.setVisibility(VISIBLE);
        // The region is getX and getY truncated to int, plus the measured width and height. The
        // view must already be laid out for these to describe its on-screen area.
        CaptureConfig captureConfig = new CaptureConfig((int)this.getX(), (int)this.getY(), this.getMeasuredWidth(), this.getMeasuredHeight()
                , Bitmap.Config.ARGB_8888, 10, true, 10, this);
        panoRenderer.captureScreen(captureConfig);
    }

    @Override
    public void onCapture(final Bitmap bitmap) {
        // Setting the image and saving happen inside the posted runnable rather than directly in
        // the callback.
        this.post(new Runnable() {
            @Override
            public void run() {
                CaptureLastFrame.this.setImageBitmap(bitmap);
                Utils.saveLastFrameBitmap(CaptureLastFrame.this.getContext(), bitmap);
            }
        });
    }
}
