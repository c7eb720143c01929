/*
 * Horizontal scroll view that passes every scroll change to a listener and reports where scrolling
 * finally stops after the finger lifts. onScrollChanged relays live movement. A touch listener,
 * installed by every constructor, posts a first check 50 ms after ACTION_UP. A Handler then keeps
 * re-checking getScrollX every 50 ms until two reads match, and at that point calls onScrollEnd.
 * Both callbacks go to the one listener field, and nothing is reported while it is null.
 */
package com.melsatra.insta360air.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class FreeCaptureHScrollView extends HorizontalScrollView {

    /**
     * The single receiver for both live scroll changes and the scroll-end report; each setter call
     * replaces it.
     */
    private FreeCaptureHScrollChangeListener mFreeCaptureHScrollChangeListener;

    public FreeCaptureHScrollView(Context context) {
        super(context);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setFreeCaptureOnTouchListener();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mFreeCaptureHScrollChangeListener != null) {
            mFreeCaptureHScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    // 手指抬起后每 50ms 检查一次滚动位置，位置不再变化时回调 onScrollEnd
    private void setFreeCaptureOnTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            // Scroll X seen at the previous check. It starts at 0 and carries over between
            // gestures, so a first check that finds the view still at the last seen position ends
            // at once.
            private int lastX = 0;
            // Tags the messages this handler sends to itself, so handleMessage acts only on its
            // own polls.
            private int touchEventId = -9983761;

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        // Example: checks reading 120, 180, 200 and then 200 end with
                        // onScrollEnd(200); each changed reading schedules one more check 50 ms
                        // later.
                        if (lastX == scroller.getScrollX()) {
                            if (mFreeCaptureHScrollChangeListener != null) {
                                mFreeCaptureHScrollChangeListener.onScrollEnd(lastX);
                            }
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 50);
                            lastX = scroller.getScrollX();
                        }
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 50);
                }
                // Returning false leaves the event to HorizontalScrollView, so dragging and
                // flinging work as usual while this listener only watches for the lift.
                return false;
            }
        });
    }

    public void setFreeCaptureHScrollChangeListener(FreeCaptureHScrollChangeListener freeCaptureHScrollChangeListener) {
        this.mFreeCaptureHScrollChangeListener = freeCaptureHScrollChangeListener;
    }

    public interface FreeCaptureHScrollChangeListener {

        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollEnd(int x);
    }

}
