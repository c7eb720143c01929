/*
 * Turns a RadioGroup into a row of tabs built from a list of labels, and reports the checked tab
 * by its child index rather than its view id. setData rebuilds the buttons from a layout and
 * checks the first one, and setTab checks one by index. Both paths reach the listener through the
 * group's checked-change callback. A styled boolean decides whether a lone tab is left-aligned.
 */
package com.melsatra.insta360air.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melsatra.insta360air.R;

import java.util.List;

public class TabView extends RadioGroup {

    private Context mContext;
    private boolean mOneItemGravityLeft;

    public TabView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        mContext = context;

        TypedArray typedArray = mContext.obtainStyledAttributes(attributeSet, R.styleable.tab_view);
        // Index 0 is the first attribute of the tab_view styleable; it defaults to false when the
        // attribute is absent.
        mOneItemGravityLeft = typedArray.getBoolean(0, false);
        typedArray.recycle();

        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps the checked id back to its position by scanning the children; for example,
                // if the third button is checked the listener gets 2.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    View child = radioGroup.getChildAt(i);
                    if (child.getId() == checkedId) {
                        if (mOnTabChangedListener != null) {
                            mOnTabChangedListener.onTabChanged(i);
                        }
                    }
                }
            }
        });
    }

    private OnTabChangedListener mOnTabChangedListener;

    public interface OnTabChangedListener {
        void onTabChanged(int index);
    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
        mOnTabChangedListener = onTabChangedListener;
    }

    public void setData(List<String> datas, int layoutId) {
        removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            // Inflated with attachToRoot false so the button can be configured before addView.
            RadioButton rb = (RadioButton) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, this, false);
            rb.setText(datas.get(i));
            if (datas.size() == 1 && mOneItemGravityLeft) {
                rb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                rb.setGravity(Gravity.CENTER);
            }
            addView(rb);
            // Checked only after addView, so the group sees the change and fires the listener with
            // index 0; an empty list leaves no tab checked.
            if (i == 0) {
                rb.setChecked(true);
            }
        }
    }

    public void setTab(int position) {
        // Positions at or past the child count are ignored.
        if (position < getChildCount()) {
            RadioButton rb = (RadioButton) getChildAt(position);
            rb.setChecked(true);
        }
    }
}
