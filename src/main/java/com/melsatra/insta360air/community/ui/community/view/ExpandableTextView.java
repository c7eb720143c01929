package com.melsatra.insta360air.community.ui.community.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

/**
 * Text view that shows at most the layout's maxLines while shrunk, cut with "... more" at the end,
 * and the whole text with "less" while expanded. Text that fits is shown as it is. Spans in the
 * text stay clickable. The width must be known to cut the text: it is passed in, or taken from
 * the view once it is laid out.
 */
public class ExpandableTextView extends TextView {

    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;

    private static final String ELLIPSIS = "...";
    /**
     * Separates the ellipsis from "more", and the full text from "less".
     */
    private static final String GAP = " ";
    private static final int DEFAULT_MAX_LINES_ON_SHRINK = 3;

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }

    /**
     * Replaces expanding: a tap on "more" reports the number of characters shown before the cut.
     */
    public interface IOnClickEndListener {
        void onClickEnd(int position);
    }

    private CharSequence mOrigText = "";
    private int mCurrState = STATE_SHRINK;
    private int mMaxLinesOnShrink;
    private int mFutureTextViewWidth;
    /**
     * Set only when the shrunk text is built. It counts characters from the start of the text and
     * is what onClickEnd reports.
     */
    private int mShownLength;
    private String mToExpandHint;
    private String mToShrinkHint;
    private OnExpandListener mOnExpandListener;
    private IOnClickEndListener mOnClickEndListener;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The maxLines from the layout is the shrunk line count; the view itself never limits its
        // lines, the cut is made in the text.
        mMaxLinesOnShrink = getMaxLines();
        // Falls back to 3 shrunk lines when the layout sets no line limit or an unlimited one.
        if (mMaxLinesOnShrink <= 0 || mMaxLinesOnShrink == Integer.MAX_VALUE) {
            mMaxLinesOnShrink = DEFAULT_MAX_LINES_ON_SHRINK;
        }
        setMaxLines(Integer.MAX_VALUE);
        // Without this movement method, neither the hint span nor the spans in the text receive
        // clicks.
        setMovementMethod(LinkMovementMethod.getInstance());
        mToExpandHint = AirApplication.getInstance().getString(R.string.community_expand_hint);
        mToShrinkHint = AirApplication.getInstance().getString(R.string.community_shrink_hint);
    }

    public void setExpandListener(OnExpandListener listener) {
        mOnExpandListener = listener;
    }

    public void setOnClickEndListener(IOnClickEndListener listener) {
        mOnClickEndListener = listener;
    }

    /**
     * futureTextViewWidth is the width the view will have (0 when not yet known) and expandState is
     * STATE_SHRINK or STATE_EXPAND. A recycled view gets its whole state from this call.
     */
    public void updateForRecyclerView(CharSequence text, int futureTextViewWidth, int expandState) {
        // Null text is treated as empty.
        mOrigText = text == null ? "" : text;
        mFutureTextViewWidth = futureTextViewWidth;
        mCurrState = expandState;
        setText(getNewTextByConfig());
        // With no known width, the text is shown uncut for now.
        if (getTextWidth() <= 0) {
            // Cut again once the view has been laid out and its width is known.
            post(new Runnable() {
                @Override
                public void run() {
                    // If the view is still not laid out, the text stays uncut.
                    if (getTextWidth() > 0) {
                        setText(getNewTextByConfig());
                    }
                }
            });
        }
    }

    private int getTextWidth() {
        // A future width of 0 falls back to the view's own width, then padding is taken off both
        // sides. For example, 720 minus 16 and 16 gives 688.
        int width = mFutureTextViewWidth > 0 ? mFutureTextViewWidth : getWidth();
        return width - getPaddingLeft() - getPaddingRight();
    }

    private CharSequence getNewTextByConfig() {
        int width = getTextWidth();
        if (TextUtils.isEmpty(mOrigText) || width <= 0) {
            return mOrigText;
        }
        TextPaint paint = getPaint();
        // Measured with the view's paint and line spacing so the line breaks match what the view
        // draws.
        Layout layout = new StaticLayout(mOrigText, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // Text that fits within the shrunk line count gets no hint, whatever the state.
        if (layout.getLineCount() <= mMaxLinesOnShrink) {
            return mOrigText;
        }
        SpannableStringBuilder builder;
        if (mCurrState == STATE_EXPAND) {
            builder = new SpannableStringBuilder(mOrigText);
            builder.append(GAP);
            appendHint(builder, mToShrinkHint);
        } else {
            // The last shown line is shortened until the ellipsis and the hint fit behind it.
            int lastLine = mMaxLinesOnShrink - 1;
            int lineStart = layout.getLineStart(lastLine);
            // The visible end leaves out trailing whitespace on that line.
            int end = layout.getLineVisibleEnd(lastLine);
            float tailWidth = paint.measureText(ELLIPSIS + GAP + mToExpandHint);
            // One character is dropped per step. The loop stops at the line start, so a very wide
            // hint can leave that line with only the ellipsis and the hint.
            while (end > lineStart && paint.measureText(mOrigText, lineStart, end) + tailWidth > width) {
                end--;
            }
            mShownLength = end;
            // Spans of the original text within the kept part are copied along with it.
            builder = new SpannableStringBuilder(mOrigText, 0, end);
            builder.append(ELLIPSIS).append(GAP);
            appendHint(builder, mToExpandHint);
        }
        return builder;
    }

    private void appendHint(SpannableStringBuilder builder, String hint) {
        int start = builder.length();
        builder.append(hint);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                toggle();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The colour is read each time the hint is drawn.
                ds.setColor(getResources().getColor(R.color.follow));
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void toggle() {
        if (mCurrState == STATE_SHRINK) {
            // With an end listener set, the view stays shrunk and the expand listener is not
            // called.
            if (mOnClickEndListener != null) {
                mOnClickEndListener.onClickEnd(mShownLength);
                return;
            }
            mCurrState = STATE_EXPAND;
            if (mOnExpandListener != null) {
                mOnExpandListener.onExpand(this);
            }
        } else {
            mCurrState = STATE_SHRINK;
            if (mOnExpandListener != null) {
                mOnExpandListener.onShrink(this);
            }
        }
        // The text is rebuilt for the new state; a cut text is re-measured at the current width.
        setText(getNewTextByConfig());
    }
}
