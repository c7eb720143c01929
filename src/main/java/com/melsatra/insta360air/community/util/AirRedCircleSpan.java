/*
 * Draws a red badge inline in text with a string centred in white over it.
 */
package com.melsatra.insta360air.community.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.util.SystemUtils;

public class AirRedCircleSpan extends ImageSpan {

    private Rect mRect;
    private String mStr;
    private Paint.FontMetricsInt mFontMetrics;
    private int mPaddingLeft = 0;

    public AirRedCircleSpan(String str, int paddingLeft) {
        super(AirApplication.getInstance().getResources().getDrawable(R.drawable.red_dot_shape));
        // Width is 8dp plus the text's 10sp width, at least 16dp; height is 16dp, so one digit
        // gets a 16dp circle and longer text a wider pill.
        getDrawable().setBounds(0, 0, Math.max(SystemUtils.dp2px(8) + getStrRect(SystemUtils.sp2px(10), str).width(), SystemUtils.dp2px(16)), SystemUtils.dp2px(16));
        mStr = str;
        mRect = getDrawable().getBounds();
        mPaddingLeft = paddingLeft;
    }

    private Rect getStrRect(float size, String str) {
        Paint pFont = new Paint();
        pFont.setTextSize(size);
        Rect rect = new Rect();
        pFont.getTextBounds(str, 0, str.length(), rect);
        return rect;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setTextSize(SystemUtils.sp2px(10));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        Drawable b = getDrawable();
        canvas.save();
        // Shifts only horizontally, by padding plus x; the line's top and baseline arguments are
        // unused.
        canvas.translate(mPaddingLeft + x, 0);
        b.draw(canvas);
        if (mFontMetrics == null)
            mFontMetrics = paint.getFontMetricsInt();
        // Centres the text vertically: rectangle midpoint minus the midpoint of the font's top and
        // bottom, from metrics cached after the 10sp size is set.
        int baseline = (mRect.bottom + mRect.top - mFontMetrics.bottom - mFontMetrics.top) / 2;
        canvas.drawText(mStr, mRect.centerX(), baseline, paint);
        canvas.restore();
    }
}
