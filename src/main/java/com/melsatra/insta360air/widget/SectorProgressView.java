package com.melsatra.insta360air.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress drawn as a pie: the part not yet done (100 - percent) is covered by a translucent dark
 * sector that shrinks clockwise from the top as the percent grows.
 */
public class SectorProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is black at alpha 0x99, about 60% opaque.
        paint.setColor(0x99000000);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param percent 0 to 100
     */
    public void setPercent(float percent) {
        // Values outside 0..100 are clamped, not rejected.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Padding shrinks the pie inside the view.
        oval.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float doneSweep = 360f * percent / 100f;
        // drawArc counts clockwise from 3 o'clock, so -90 is the top. At 25% the sector runs from
        // 0 for 270 degrees. At 100 the sweep is 0 and nothing is drawn.
        canvas.drawArc(oval, -90 + doneSweep, 360f - doneSweep, true, paint);
    }
}
