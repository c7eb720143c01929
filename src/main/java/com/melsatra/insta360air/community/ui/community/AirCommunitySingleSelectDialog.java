/*
 * Shows a fixed-width popup list of text rows, one per title, with a one-pixel grey divider
 * between rows. Tapping a row closes the dialog and then passes the row's index to the listener.
 * Callers chain setTitles and setOnClickItemListener before showing it. The titles are saved in
 * the instance state so the list can be rebuilt after recreation, but the listener is not saved,
 * so a recreated dialog only closes on tap until a listener is set again.
 */
package com.melsatra.insta360air.community.ui.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.util.SystemUtils;

public class AirCommunitySingleSelectDialog extends DialogFragment {
    // 列表数据
    private String[] mTitles;
    // 列表点击事件
    private IOnClickItemListener mOnClickItemListener;

    private static final String KEY_TITLES = "titles";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under KEY_TITLES and read back in onCreateView when the fragment is recreated.
        outState.putStringArray(KEY_TITLES, mTitles);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved titles are used only when none were set directly. mTitles must be non-null by the
        // loop below, or it throws a NullPointerException.
        if (mTitles == null && savedInstanceState != null) {
            mTitles = savedInstanceState.getStringArray(KEY_TITLES);
        }
        LinearLayout dialog_content_view = (LinearLayout) inflater.inflate(R.layout.dialog_single_select, container, false);
        for (int i = 0; i < mTitles.length; i++) {
            // A final copy of the index for the click listener; for example, the third row reports
            // 2.
            final int j = i;
            String s = mTitles[i];
            TextView tv_item = new TextView(getContext());
            LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,SystemUtils.dp2px(48));
            rlParams.gravity = Gravity.CENTER;
            tv_item.setLayoutParams(rlParams);
            tv_item.setText(s);
            tv_item.setTextColor(getContext().getResources().getColor(R.color.community_black_dark));
            tv_item.setBackground(getContext().getResources().getDrawable(R.drawable.community_single_selct_item_bg));
            tv_item.setGravity(Gravity.CENTER);
            tv_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the callback runs, so the listener sees it already
                    // dismissed.
                    dismiss();
                    if (mOnClickItemListener != null) {
                        mOnClickItemListener.onClickItem(j);
                    }
                }
            });
            dialog_content_view.addView(tv_item);
            // A divider follows every row except the last, so n titles give n - 1 dividers.
            if (!(i == mTitles.length - 1)) {
                LinearLayout ll_line = new LinearLayout(getContext());
                LinearLayout.LayoutParams rlParams2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                ll_line.setLayoutParams(rlParams2);
                ll_line.setBackgroundColor(getContext().getResources().getColor(R.color.color_grey));
                dialog_content_view.addView(ll_line);
            }
        }
        // Removes the dialog's title bar; this must happen before content is attached to the
        // window, which DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog_content_view;
    }

    @Override
    public void onStart() {
        // The 280dp width is written into the window attributes before super.onStart shows the
        // dialog.
        getDialog().getWindow().getAttributes().width = SystemUtils.dp2px(280);
        super.onStart();
    }

    /**
     * Returns this so that calls can be chained, and must be called before the view is created
     * unless titles come from saved state.
     */
    public AirCommunitySingleSelectDialog setTitles(String[] titles) {
        this.mTitles = titles;
        return this;
    }


    /**
     * A null listener is allowed; taps then only close the dialog.
     */
    public AirCommunitySingleSelectDialog setOnClickItemListener(IOnClickItemListener l) {
        this.mOnClickItemListener = l;
        return this;
    }

    public interface IOnClickItemListener {
        void onClickItem(int index);
    }

}
