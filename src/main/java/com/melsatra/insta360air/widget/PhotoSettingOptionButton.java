/*
 * Clickable row showing an icon and a title that are taken from XML attributes. The constructor
 * reads the attributes, injects the layout, binds the child views, and then pushes the stored icon
 * and title into them. setUI later swaps both for resource ids.
 */
package com.melsatra.insta360air.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;

/**
 * 静止相机配置中选择按钮
 */

@LayoutId(R.layout.widget_photo_setting_option_button)
public class PhotoSettingOptionButton extends LinearLayout {

    @Bind(R.id.iconImageView)
    ImageView iconImageView;
    @Bind(R.id.titleTextView)
    TextView titleTextView;

    private Drawable icon;
    private String title;

    public PhotoSettingOptionButton(final Context context, AttributeSet attrs) {

        super(context, attrs);

        // Attributes are read first but applied only in initUI, because iconImageView and
        // titleTextView stay null until ButterKnife.bind has filled them.
        initAttributeSet(context, attrs);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);

        initUI();

    }

    private void initAttributeSet(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhotoSettingOptionButton);
        // Styleable indexes 0 and 1 are read as icon and title. Either comes back null when the
        // attribute is unset, which leaves the image or the text empty.
        icon = a.getDrawable(0);
        title = a.getString(1);
        a.recycle();

    }

    private void initUI() {

        iconImageView.setImageDrawable(icon);

        titleTextView.setText(title);

        // The children are made non-clickable and the layout itself clickable, so a tap on the
        // icon or the text is handled by this view as a whole.
        titleTextView.setClickable(false);
        iconImageView.setClickable(false);
        setClickable(true);

    }

    /**
     * titleId must name a string resource and iconId a drawable; both views are replaced at once.
     */
    public void setUI(int iconId, int titleId) {

        titleTextView.setText(titleId);
        iconImageView.setImageResource(iconId);

    }

}
