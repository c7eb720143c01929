package com.melsatra.insta360air.community.ui.community.listener;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch listener for a TextView that shows the given spannable: a tap on a ClickableSpan calls that
 * span, so the spans work without a movement method. Touches outside the spans are not consumed.
 */
public class SpannableClickListener implements View.OnTouchListener {

    /**
     * This must be the text the TextView shows, because layout offsets index into it.
     */
    private Spannable mSpannable;

    public SpannableClickListener(Spannable spannable) {
        mSpannable = spannable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof TextView)) {
            // Other views are passed through unconsumed.
            return false;
        }
        int action = event.getAction();
        // MOVE and CANCEL events are not consumed.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }
        ClickableSpan span = getSpanAt((TextView) v, event);
        if (span == null) {
            return false;
        }
        // The span is called on the up event only; the down event is consumed so the up follows.
        if (action == MotionEvent.ACTION_UP) {
            span.onClick(v);
        }
        return true;
    }

    private ClickableSpan getSpanAt(TextView textView, MotionEvent event) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return null;
        }
        // The touch is moved into text coordinates by taking off padding and adding scroll. For
        // example, x=120 with left padding 16 and scrollX 0 gives 104.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        // A touch below the last line maps to the last line.
        int line = layout.getLineForVertical(y);
        // A touch right of the line's last character is not on any span of that line.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = mSpannable.getSpans(offset, offset, ClickableSpan.class);
        for (ClickableSpan span : spans) {
            // getSpans also returns a span that ends exactly at offset; only a span covering the
            // touched character counts.
            if (mSpannable.getSpanStart(span) <= offset && offset < mSpannable.getSpanEnd(span)) {
                return span;
            }
        }
        return null;
    }
}
