package com.melsatra.insta360air.community.ui.community.listener;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Span that draws its text in one colour without underline and hands clicks to a plain
 * View.OnClickListener. A null listener keeps the colour but makes the span do nothing on click.
 */
public class TextClickableSpan extends ClickableSpan {

    private View.OnClickListener mOnClickListener;
    /**
     * A colour value, not a resource id. It is applied each time the span is drawn.
     */
    private int mColor;

    public TextClickableSpan(View.OnClickListener onClickListener, int color) {
        mOnClickListener = onClickListener;
        mColor = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(mColor);
        // This turns off the underline a ClickableSpan draws by default.
        ds.setUnderlineText(false);
    }
}
