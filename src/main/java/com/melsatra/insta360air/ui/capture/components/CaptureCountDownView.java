/*
 * Counts down whole seconds as text and tells a listener when the count runs out. Each run of the
 * shared runnable decrements the counter. It then either shows the new value and reschedules
 * itself a second later, or, at zero, fires the listener and calls stopCount, which hides the view
 * and drops pending runs.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class CaptureCountDownView extends TextView {

    private Handler mHandler = new Handler();

    private int mTime;
    private IOnCaptureCountDownListener mOnCaptureCountDownListener;

    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            mTime--;
            if (mTime <= 0) {
                if (mOnCaptureCountDownListener != null) {
                    mOnCaptureCountDownListener.onCaptureCountDownOver();
                }
                stopCount();
            } else {
                CaptureCountDownView.this.setText(mTime + "");
                mHandler.postDelayed(mCountDownRunnable, 1000L);
            }
        }
    };

    public CaptureCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCount(int time) {
        // One is added because the immediate first run decrements before showing. Example:
        // startCount(3) stores 4, shows 3, then 2 and 1 a second apart, and the next run reaches 0
        // and ends. A time of 0 or less ends on the first run without showing a number.
        mTime = time + 1;
        this.setText("");
        this.setVisibility(VISIBLE);
        mHandler.post(mCountDownRunnable);
    }

    public void stopCount() {
        this.setVisibility(GONE);
        mHandler.removeCallbacks(mCountDownRunnable);
    }

    public void setOnCaptureCountDownListener(IOnCaptureCountDownListener onCaptureCountDownListener) {
        mOnCaptureCountDownListener = onCaptureCountDownListener;
    }

    public interface IOnCaptureCountDownListener {

        void onCaptureCountDownOver();
    }

}
