/*
 * Turns a list of labels into one RadioButton each, inflated from a layout the caller supplies.
 * The first button is checked, and every check is reported as the index of the checked child
 * through OnTabChangedListener.
 */
package com.melsatra.insta360air.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melsatra.insta360air.R;

import java.util.List;

public class TabView extends RadioGroup {

    private Context mContext;

    private OnTabChangedListener mOnTabChangedListener;

    /**
     * Read from attribute index 0 with a default of false. It only matters when the list holds
     * exactly one label.
     */
    private boolean mOneItemGravityLeft;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.tab_view);
        mOneItemGravityLeft = ta.getBoolean(0, false);
        ta.recycle();

        setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked view id back to a child index by scanning the children. For
                // example, checking the third of three buttons reports 2. If several children
                // share that id, each matching index is reported.
                for (int i = 0; i < group.getChildCount(); i++){
                    if (group.getChildAt(i).getId() == checkedId) {
                        if (mOnTabChangedListener != null) {
                            mOnTabChangedListener.onTabChanged(i);
                        }
                    }
                }

            }
        });
    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
        mOnTabChangedListener = onTabChangedListener;
    }

    public void setData(List<String> datas, int layoutResId) {
        // Removes the previous buttons so that repeated calls replace the tabs instead of adding
        // more.
        removeAllViews();
        for (int i=0; i<datas.size(); i++) {
            RadioButton rb = (RadioButton) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, this, false);
            rb.setText(datas.get(i));
            // 设置Gravity为Left
            if (datas.size() == 1 && mOneItemGravityLeft) {
                rb.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                rb.setGravity(Gravity.CENTER);
            }
            addView(rb);
            // The first button is checked after addView, while the group already holds it. This
            // way the group handles the check, and a registered listener hears index 0.
            if (i == 0) {
                rb.setChecked(true);
            }
        }
    }

    public void setTab(int position) {
        // Positions at or beyond the current child count are ignored.
        if (position < getChildCount()) {
            ((RadioButton)getChildAt(position)).setChecked(true);
        }
    }

    public interface OnTabChangedListener {
        void onTabChanged(int index);
    }
}
