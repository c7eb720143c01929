package com.melsatra.insta360air.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;

/**
 * One tab of the main screen's bottom bar: an icon over a label (android:src and android:text in
 * the layout) and a red dot for pending updates. The current tab shows its icon and label in the
 * selected state.
 */
@LayoutId(R.layout.widget_main_tab_item)
public class MainTabItem extends RelativeLayout {

    private ImageView iconView;
    private TextView textView;
    private View redDotView;

    public MainTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The lookups below need the views this adds, so it stays first.
        LayoutInjector.injectView(this);
        iconView = (ImageView) findViewById(R.id.main_tab_item_icon);
        textView = (TextView) findViewById(R.id.main_tab_item_text);
        redDotView = findViewById(R.id.main_tab_item_red_dot);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainTabItem);
        // Without android:src the drawable is null and no icon shows.
        iconView.setImageDrawable(a.getDrawable(R.styleable.MainTabItem_android_src));
        textView.setText(a.getString(R.styleable.MainTabItem_android_text));
        a.recycle();
    }

    /**
     * True marks this tab as the one shown.
     */
    public void setEnable(boolean enable) {
        // Selection only changes looks through state-list drawables and colours in the tab's
        // resources.
        iconView.setSelected(enable);
        textView.setSelected(enable);
    }

    public void setRedDotVisible(boolean visible) {
        // GONE takes the dot's space away, unlike INVISIBLE.
        redDotView.setVisibility(visible ? VISIBLE : GONE);
    }
}
