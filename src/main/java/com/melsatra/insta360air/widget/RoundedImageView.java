package com.melsatra.insta360air.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image clipped to an oval (a circle when the view is square). When an image arrives, the
 * ThumbnailListener hears of it; an empty placeholder (a bitmap drawable without a bitmap, as the
 * image loader sets while it decodes) does not count.
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();
    private ThumbnailListener thumbnailListener;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbnailListener(ThumbnailListener thumbnailListener) {
        this.thumbnailListener = thumbnailListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The drawable is installed before the listener hears of it.
        super.setImageDrawable(drawable);
        // A BitmapDrawable with no bitmap is the loader's placeholder while it decodes.
        boolean emptyPlaceholder = drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null;
        // A null drawable clears the image without a report. Each later real image reports again.
        if (drawable != null && !emptyPlaceholder && thumbnailListener != null) {
            thumbnailListener.onThumbnailFinish();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The oval follows the current size. It is rebuilt on every size change.
        clipPath.reset();
        clipPath.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save/restore keeps the clip from reaching anything drawn after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }

    public interface ThumbnailListener {
        void onThumbnailFinish();
    }
}
