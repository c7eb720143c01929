/*
 * Edits a live broadcast title. initUI copies the "title" extra into the text field, and onConfirm
 * either returns the typed text under "title" in a new result intent or shows a hint when the text
 * is blank.
 */
package com.melsatra.insta360air.ui.capture;

import android.content.Intent;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.activity_live_title)
public class LiveTitleActivity extends BaseActivity {


    @Bind(R.id.ed_title)
    EditText edLiveTitle;

    @OnClick(R.id.title_confirm)
    public void onConfirm() {
        //点击确认后，标题不为空时返回直播的标题
        if (!edLiveTitle.getText().toString().trim().equals("")) {
            Intent intent = new Intent();
            intent.putExtra("title", edLiveTitle.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }else {
            // 标题为空，吐司提示
            toast(getString(R.string.share_describe_hint));
        }
    }

    @OnClick(R.id.iv_back)
    public void back() {
        finish();
    }

    @Override
    protected void initUI() {
        // getExtras() must be non-null, so the caller has to supply the current title as an extra.
        edLiveTitle.setText(getIntent().getExtras().getString("title"));
        //光标定位到最后
        edLiveTitle.setSelection(edLiveTitle.getText().toString().length());
    }

    @Override
    protected void initData() {

    }
}
