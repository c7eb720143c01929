/*
 * Draws a horizontal progress bar whose filled length eases toward a target fraction of the view
 * width. setProgress stores the target and, if no animation is running, starts update(), which
 * reposts a runnable every 16 ms (integer 1000/60). Each tick moves currentProgress at most 0.01
 * closer to the target, then messages the handler, which redraws and hides the view once the bar
 * is full. Values are fractions from 0 to 1: onDraw multiplies by the width, and hiding happens at
 * 1 or more.
 */
package com.melsatra.insta360air.ui.display.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.melsatra.insta360air.R;

public class LoadingProgressView extends View {
    public LoadingProgressView(Context context) {
        super(context);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * progress is the target the caller asked for, and currentProgress is the value actually
     * drawn; only the animation loop changes currentProgress.
     */
    private float progress = 0;
    private float currentProgress = 0;
    private Paint mPaint;

    /**
     * This is true while a tick loop is scheduled, so repeated setProgress calls change the target
     * without starting a second loop.
     */
    private boolean updating = false;
    private boolean hideOnComplete = true;

    public boolean isHideOnComplete() {
        return hideOnComplete;
    }

    public void setHideOnComplete(boolean hideOnComplete) {
        this.hideOnComplete = hideOnComplete;
    }

    /**
     * The Handler is built with no Looper argument, so it binds to the thread that creates the
     * view, normally the UI thread, where invalidate and setVisibility run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
            if (currentProgress >= 1 && hideOnComplete) {
                setVisibility(View.GONE);
            }
        }
    };

    /**
     * Going from 0 to 0.5 takes 50 ticks of 0.01, about 0.8 s at 16 ms per tick.
     */
    protected void update() {
        updating = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentProgress < progress) {
                    // The step is capped at the remaining gap, so the last tick lands exactly on
                    // the target; for example, a current value of 0.25 and a target of 0.255 gives
                    // one step of 0.005.
                    currentProgress += Math.min(progress - currentProgress, 0.01);
                    handler.sendEmptyMessage(0);
                    handler.postDelayed(this, 1000 / 60);
                } else {
                    // The loop ends when the target is reached or lies below the current value, so
                    // a lower target never moves the bar back.
                    updating = false;
                }
            }
        }, 1000 / 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The Paint is built on the first draw, so the stroke width takes the view height at that
        // moment and is not updated later.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            int progressColor = ContextCompat.getColor(getContext(), R.color.dsb_progress_color);
            mPaint.setColor(progressColor);
            mPaint.setStrokeWidth(getHeight());
        }
        // A 400 px wide view at currentProgress 0.5 draws a 200 px line.
        canvas.drawLine(0, 0, currentProgress * getWidth(), 0, mPaint);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        if (!updating) {
            update();
        }
    }
}
