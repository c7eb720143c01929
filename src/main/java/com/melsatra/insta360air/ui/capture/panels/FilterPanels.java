/*
 * Container that holds the style filter panel and the beautify panel, shows or hides them
 * together, and animates them with scaleFilterLayout. Inflation and binding happen in the
 * constructor, and onFinishInflate records the screen height.
 */
package com.melsatra.insta360air.ui.capture.panels;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.util.Utils;

@LayoutId(R.layout.widget_filter_panels)
public class FilterPanels extends RelativeLayout {

    @Bind(R.id.filterPanel)
    StyleFilterPanel filterPanel;
    @Bind(R.id.beautifyPanel)
    BeautifyPanel beautifyPanel;

    private int screenHeight;

    public FilterPanels(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    private void initUI() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
    }

    public void display() {
        setVisibility(VISIBLE);
    }

    public void undisplay() {
        setVisibility(GONE);
    }

    public void scaleFilterLayout() {
        // Blocks the calling thread for 100 ms before the animation starts.
        SystemClock.sleep(100);
        float layoutY = screenHeight - Utils.dip2px(getContext(),
                156);
        float filterY = layoutY - Utils.dip2px(getContext(), 46);
        // Both 200 ms animations use the beautify panel's height h: the filter panel's y goes from
        // h / 2 to h, and the beautify panel's y from h to 0; for example, h = 120 moves them from
        // 60 to 120 and from 120 to 0.
        ObjectAnimator objAnimator = ObjectAnimator.ofFloat(filterPanel, "y", beautifyPanel.getHeight() / 2, beautifyPanel.getHeight()).setDuration(200);
        ObjectAnimator beautyObjAnimator = ObjectAnimator.ofFloat(beautifyPanel, "y", beautifyPanel.getHeight(), 0).setDuration(200);
        AnimatorSet bounceAnim = new AnimatorSet();
        bounceAnim.playTogether(objAnimator, beautyObjAnimator);
        bounceAnim.start();
    }
}
