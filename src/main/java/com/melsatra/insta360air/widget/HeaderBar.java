package com.melsatra.insta360air.widget;

import android.app.Activity;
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
 * Title bar of a screen: a back button, a centred title, and on the right an image button and a
 * text button. The back button calls the activity's onBackPressed unless a listener is set. The
 * title (android:text) and the right image (android:src) may come from the layout.
 */
@LayoutId(R.layout.widget_header_bar)
public class HeaderBar extends RelativeLayout {

    private ImageView backBtn;
    private TextView titleTextView;
    private ImageView extraBtn;
    private TextView extraTextBtn;

    private OnBackPressedListener onBackPressedListener;

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The lookups below need the views this adds, so it stays first.
        LayoutInjector.injectView(this);
        backBtn = (ImageView) findViewById(R.id.header_bar_back);
        titleTextView = (TextView) findViewById(R.id.header_bar_title);
        extraBtn = (ImageView) findViewById(R.id.header_bar_extra_btn);
        extraTextBtn = (TextView) findViewById(R.id.header_bar_extra_text);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderBar);
        // A missing android:text gives null, which leaves the title empty.
        titleTextView.setText(a.getString(R.styleable.HeaderBar_android_text));
        // Without android:src the image from the bar's own layout stays.
        if (a.hasValue(R.styleable.HeaderBar_android_src)) {
            extraBtn.setImageDrawable(a.getDrawable(R.styleable.HeaderBar_android_src));
        }
        a.recycle();

        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener replaces the default back action rather than adding to it.
                if (onBackPressedListener != null) {
                    onBackPressedListener.onBackPressed();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * Shows the right image button and hands its clicks to the listener.
     */
    public void setOnClickBtnExtraListener(OnClickListener listener) {
        extraBtn.setOnClickListener(listener);
        // Setting a listener also shows the button. Call setBtnExtraVisibility(false) afterwards
        // to keep it hidden.
        extraBtn.setVisibility(VISIBLE);
    }

    public void setBtnExtraVisibility(boolean visible) {
        extraBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the right text button with the given label.
     */
    public void setExtraBtnText(String text) {
        extraTextBtn.setText(text);
        extraTextBtn.setVisibility(VISIBLE);
    }

    public void setOnClickTextExtraListener(OnClickListener listener) {
        // This does not change visibility. The text button appears only after setExtraBtnText.
        extraTextBtn.setOnClickListener(listener);
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
