/*
 * Wraps one EditText built in code, so forms read and fill the field through this view's getText
 * and setText rather than the inner widget. The posted event carries no text, so subscribers must
 * read the current value back with getText. setText goes through the same watcher, so filling the
 * field from code also posts an event.
 */
package com.melsatra.insta360air.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.EdittextChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Input field of the account forms. Its text is read as a String, and every change posts an
 * EdittextChangeEvent, on which the forms enable or disable their buttons. android:hint and
 * android:inputType from the layout go to the inner field.
 */
public class AccountEditText extends FrameLayout {

    private EditText editText;

    public AccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        // Single-line mode keeps the field one row high and its value free of line breaks.
        editText.setSingleLine(true);

        // The obtained attributes must be recycled once read. A layout without android:inputType
        // gets plain text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccountEditText);
        editText.setHint(a.getString(R.styleable.AccountEditText_android_hint));
        editText.setInputType(a.getInt(R.styleable.AccountEditText_android_inputType, InputType.TYPE_CLASS_TEXT));
        a.recycle();

        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, whether typed or made through setText, including
                // clearing the field.
                EventBus.getDefault().post(new EdittextChangeEvent());
            }
        });
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Enabling only the frame would leave the inner field editable, so the state is passed on to
     * it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }
}
