/*
 * Draws a tick wheel centred on the bottom edge of the view, so only its upper half shows, and
 * turns it by drags measured as angles around that centre. onTouchEvent converts each touch to a
 * clockwise angle from straight up and adds the change since the previous touch to angle through
 * setAngle. onDraw rotates every tick by angle. lastTouchAngle is shared between DOWN and MOVE, so
 * a MOVE only gives a sensible step after a DOWN has set it.
 */
package com.melsatra.insta360air.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dial for a rotation angle in degrees: a wheel centred at the bottom middle of the view with a
 * tick every 10 degrees. Dragging around the centre turns the wheel by the angle swept and reports
 * the new angle (kept within -360..360); setAngle turns it without reporting.
 */
public class AngleWheelView extends View {

    /**
     * Tick spacing in degrees. Ticks at multiples of 90 are drawn twice as long.
     */
    private static final int TICK_STEP = 10;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;
    private double lastTouchAngle;
    private OnAngleChangedListener onAngleChangedListener;

    public AngleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(density);
        markPaint.setColor(Color.YELLOW);
        markPaint.setStrokeWidth(2 * density);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        // Java's % keeps the sign: 370 becomes 10 but -370 becomes -10. The angle is never
        // normalised to 0..360.
        this.angle = angle % 360;
        invalidate();
    }

    public void setOnAngleChangedListener(OnAngleChangedListener onAngleChangedListener) {
        this.onAngleChangedListener = onAngleChangedListener;
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        // The centre lies on the bottom edge, so the lower half of the wheel falls outside the
        // view.
        return getHeight();
    }

    private float radius() {
        // The 0.9 factor leaves room for the marker above the rim. A 400x150 view gives min(200,
        // 150) * 0.9 = 135, tick 13.5, and the marker top at 150 - 135 - 13.5 = 1.5, still inside.
        return Math.min(getWidth() / 2f, getHeight()) * 0.9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float r = radius();
        float tick = r / 10;
        for (int a = 0; a < 360; a += TICK_STEP) {
            // degrees on screen: 0 is straight up, clockwise positive
            double rad = Math.toRadians(a + angle);
            float sin = (float) Math.sin(rad);
            float cos = (float) Math.cos(rad);
            float len = a % 90 == 0 ? tick * 2 : tick;
            // A point at angle θ on the rim is (cx + r·sinθ, cy − r·cosθ), so 0 lies straight
            // above the centre and angles grow clockwise. Each tick runs inward from the rim by
            // len.
            canvas.drawLine(cx + r * sin, cy - r * cos, cx + (r - len) * sin, cy - (r - len) * cos, tickPaint);
        }
        // The marker is fixed at the top and does not turn with angle. It crosses the rim from one
        // tick outside to two ticks inside.
        canvas.drawLine(cx, cy - r - tick, cx, cy - r + tick * 2, markPaint);
    }

    private double touchAngle(MotionEvent event) {
        // atan2(dx, -dy) measures from straight up, clockwise positive, matching onDraw. A touch
        // directly right of the centre gives 90, and one directly left gives -90.
        return Math.toDegrees(Math.atan2(event.getX() - centerX(), centerY() - event.getY()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle(event);
                // Keeps a scrolling parent from taking the gesture over while the wheel is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                double touchAngle = touchAngle(event);
                // Example: a move from 179 to -179 gives a raw delta of -358, and adding 360 turns
                // it into the real 2-degree clockwise step.
                double delta = touchAngle - lastTouchAngle;
                // crossing the bottom of the wheel jumps by 360
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                lastTouchAngle = touchAngle;
                setAngle(angle + (float) delta);
                if (onAngleChangedListener != null) {
                    // Only drags report to the listener, and it receives the angle after setAngle
                    // has wrapped it.
                    onAngleChangedListener.onAngleChanged(angle);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnAngleChangedListener {
        void onAngleChanged(float angle);
    }
}
