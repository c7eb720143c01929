/*
 * Stand-in for the lantouzi WheelView widget (com.lantouzi.wheelview; not served here), written
 * from the app's calls: a horizontal wheel of text items with the selected one at the centre.
 * Dragging turns the wheel (onWheelItemChanged as the centre item changes, onWheelItemSelected
 * when the finger lifts); a tap turns it to the tapped item. Selecting from code reports nothing.
 */
package com.lantouzi.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    public interface OnWheelItemSelectedListener {
        void onWheelItemChanged(WheelView wheelView, int position);

        void onWheelItemSelected(WheelView wheelView, int position);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemWidth;
    private final int touchSlop;

    private List<String> items = new ArrayList<>();
    private int selectedIndex;
    /** The item position at the centre, in items; fractional while dragging. */
    private float centrePosition;
    private float downX;
    private float lastX;
    private boolean dragging;
    private OnWheelItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs only reaches the View base in this stub; the library widget also reads its own styled
     * attributes, such as its colours, from it.
     */
    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemWidth = dp(56);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(14));
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(dp(18));
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(dp(2));
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        selectedIndex = Math.max(0, Math.min(selectedIndex, this.items.size() - 1));
        centrePosition = selectedIndex;
        invalidate();
    }

    public List<String> getItems() {
        return items;
    }

    /**
     * Turns the wheel to the item at index; an index outside the items leaves it where it is.
     */
    public void selectIndex(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        centrePosition = index;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) dp(48) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float baseline = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f + dp(6);
        for (int i = 0; i < items.size(); i++) {
            float x = centreX + (i - centrePosition) * itemWidth;
            if (x < -itemWidth || x > getWidth() + itemWidth) {
                continue;
            }
            canvas.drawText(items.get(i), x, baseline, i == selectedIndex ? selectedPaint : textPaint);
        }
        // Only one short mark at the centre is drawn here, whereas the library widget draws a tick
        // mark under every item.
        canvas.drawLine(centreX, getPaddingTop(), centreX, getPaddingTop() + dp(6), markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    centrePosition -= (x - lastX) / itemWidth;
                    centrePosition = Math.max(0, Math.min(centrePosition, items.size() - 1));
                    moveSelection(Math.round(centrePosition));
                    invalidate();
                }
                lastX = x;
                return true;
            // No fling follows the lift in this stub: the wheel snaps at once to the selected
            // item, whereas the library widget keeps turning with the finger's speed before it
            // settles.
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    int tapped = Math.round(centrePosition + (x - getWidth() / 2f) / itemWidth);
                    moveSelection(Math.max(0, Math.min(tapped, items.size() - 1)));
                }
                centrePosition = selectedIndex;
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onWheelItemSelected(this, selectedIndex);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                centrePosition = selectedIndex;
                dragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveSelection(int index) {
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onWheelItemChanged(this, index);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
