/*
 * Comment input bar with a send button that turns into a progress spinner while a comment is being
 * submitted. A tap with non-blank text hides the button, shows the spinner and passes the text to
 * the registered listener. The caller then has to call submitSuccess or submitFail, because only
 * those two methods bring the send button back.
 */
package com.melsatra.insta360air.community.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.ui.view.CircularProgress;

public class CommentEditor extends LinearLayout {

    public EditText mEdComment;
    public Button mBtnSend;
    public CircularProgress mCircularProgress;
    private IOnClickSendListener mOnClickSendListener;

    public CommentEditor(Context context) {
        super(context);
        init(context);
    }

    public CommentEditor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentEditor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout is attached to this view itself (attachToRoot true), so the returned view and
        // this layout share the same children.
        View view = LayoutInflater.from(context).inflate(R.layout.comment_editor, this, true);
        ((TextView) findViewById(R.id.comment_text)).setHint(AirApplication.getInstance().getString(R.string.comment_hint));
        ((TextView) findViewById(R.id.comment_submit)).setText(AirApplication.getInstance().getString(R.string.send));

        mEdComment = (EditText) view.findViewById(R.id.comment_text);
        mBtnSend = (Button) view.findViewById(R.id.comment_submit);
        mCircularProgress = (CircularProgress) view.findViewById(R.id.comment_circular);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or made only of whitespace is ignored: no spinner and no
                // callback.
                if (!mEdComment.getText().toString().trim().equals("")) {
                    // The button is hidden before the callback, so a second tap cannot fire while
                    // the first submission is running.
                    mBtnSend.setVisibility(View.GONE);
                    mCircularProgress.setVisibility(View.VISIBLE);
                    if (mOnClickSendListener != null) {
                        // The listener receives the raw text, with its leading and trailing
                        // spaces, not the trimmed copy used for the check above.
                        mOnClickSendListener.onClickSend(mEdComment.getText().toString());
                    }

                }
            }
        });
    }

    public void submitSuccess() {
        // On success the input is cleared before the button comes back, so the sent text cannot be
        // sent again by accident.
        mEdComment.setText("");
        mBtnSend.setVisibility(View.VISIBLE);
        mCircularProgress.setVisibility(View.GONE);
    }

    public void submitFail() {
        // On failure the typed text stays in the field so the user can retry; only the button and
        // spinner are swapped back.
        mBtnSend.setVisibility(View.VISIBLE);
        mCircularProgress.setVisibility(View.GONE);
    }

    public void setOnClickSendListener(IOnClickSendListener onClickSendListener) {
        this.mOnClickSendListener = onClickSendListener;
    }

    public interface IOnClickSendListener {
        void onClickSend(String content);
    }
}
