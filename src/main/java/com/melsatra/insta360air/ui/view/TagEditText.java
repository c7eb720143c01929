/*
 * EditText that colours each #tag in its text and deletes a whole tag when its last character is
 * backspaced. A TextWatcher records the caret position and whether a deletion landed on a tag end.
 * afterTextChanged then removes the rest of that tag, rebuilds the text through getTitleSpan,
 * which re-scans tags into mTags, and restores the caret. mIsChanged is set during this rebuild so
 * the watcher ignores the changes its own edits cause.
 */
package com.melsatra.insta360air.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.community.ui.community.listener.TextClickableSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class TagEditText extends EditText {

    //当前光标的位置
    private int mCursorPosition;

    //正在删除的tag的结束位置
    private int mDeleteEnd = -1;

    /**
     * Maps the index of each tag's last character to {index of its '#', that same last index}; it
     * is rebuilt from scratch on every scan.
     */
    private HashMap<Integer, Integer[]> mTags = new HashMap<>();

    private boolean mIsChanged;

    public TagEditText(Context context) {
        super(context);
        initView();
    }

    public TagEditText(Context context, AttributeSet set) {
        super(context, set);
        initView();
    }

    public TagEditText(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initView();
    }

    private void initView() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mIsChanged) {
                    // Pure deletion. Example: with "#abc def", backspacing the 'c' gives start 3,
                    // which is a key, so mDeleteEnd becomes 3.
                    if (before > 0 && count == 0) {
                        mCursorPosition = start;
                        if (mTags.containsKey(start)) {
                            //正在删除标签
                            mDeleteEnd = start;
                        }
                    } else {
                        mCursorPosition = start + count;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    if (!mIsChanged) {
                        mIsChanged = true;
                        if (mDeleteEnd != -1) {
                            //正在删除标签，整个标签一起删掉
                            Integer[] positions = mTags.get(mDeleteEnd);
                            // Continuing the example, the text is now "#ab def", so delete(0, 3)
                            // drops "#ab" and leaves " def" with the caret at 0.
                            s.delete(positions[0], positions[1]);
                            mCursorPosition = positions[0];

                            mTags.remove(mDeleteEnd);
                            mDeleteEnd = -1;
                        }
                        SpannableString spannableString = getTitleSpan(s.toString());
                        setText(spannableString);
                        // The flag is cleared before setSelection so later user edits are tracked
                        // again; setText has already fired the watcher while the flag was still
                        // set.
                        mIsChanged = false;
                        setSelection(mCursorPosition);
                        invalidate();
                    }
                }
            }
        });
    }

    private SpannableString getTitleSpan(String titleStr) {
        // The appended comma gives a tag at the very end of the text a terminator to match, while
        // spans are placed on the original string.
        String tempStr = titleStr + ",";
        SpannableString spanableInfo = new SpannableString(titleStr);

        // A match is '#', then one or more characters other than '#', '|' or whitespace, taken
        // lazily, then one whitespace or punctuation character.
        Pattern p = Pattern.compile("#([^#|\\s]+?)[\\s\\《\\》\\、\\】\\【\\）\\（\\……\\…\\￥\\！\\，\\。\\？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]");
        Matcher m = p.matcher(tempStr);
        //每次匹配前先清掉之前匹配规则
        if (mTags != null) {
            mTags.clear();
        }
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            Integer[] position = new Integer[2];
            position[0] = start;
            // end is one past the terminator, so end - 2 is the tag's last character and end - 1
            // its exclusive end; for "#abc def" the match is 0..5, the key 3 and the span 0..4.
            position[1] = end - 2;

            mTags.put(end - 2, position);

            spanableInfo.setSpan(new TextClickableSpan(null, getResources().getColor(R.color.follow)), start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanableInfo;
    }
}
