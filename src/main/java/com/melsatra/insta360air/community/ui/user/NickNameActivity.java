package com.melsatra.insta360air.community.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.widget.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NickNameActivity extends BaseActivity {

    HeaderBar mHeaderBar;

    TextView mTvTextCount;

    EditText mEdNickName;

    FrameLayout mCircleProgress;

    private int mTextLeft;
    private int mTextTotal;

    private int mSetNickNameEventId;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nick_name);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_nick_name_headerBar);
        mTvTextCount = (TextView) findViewById(R.id.user_nick_name_text_count);
        mEdNickName = (EditText) findViewById(R.id.user_nick_name_nick_name);
        mCircleProgress = (FrameLayout) findViewById(R.id.user_nick_name_loading);

        mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.nickname));
        mHeaderBar.setExtraBtnText(AirApplication.getInstance().getString(R.string.save));
        if (AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
            mTextTotal = 8;
            mTextLeft = 8;
            mEdNickName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)}); //最大输入长度
        } else {
            mTextTotal = 16;
            mTextLeft = 16;
            mEdNickName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)}); //最大输入长度
        }

        mEdNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mTextLeft = mTextTotal - charSequence.length();
                updateTvTextLeft();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEdNickName.setText(getIntent().getExtras().getString("nickname"));
        mEdNickName.setSelection(mEdNickName.getText().toString().length());
        updateTvTextLeft();

        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mEdNickName.getText().toString().trim())) {
                    mCircleProgress.setVisibility(View.VISIBLE);
                    mSetNickNameEventId = AirApplication.getInstance().getEventId();
                    AirCommunityController.getInstance().setProfileNickName(mSetNickNameEventId, mEdNickName.getText().toString());
                }
            }
        });

    }

    private void updateTvTextLeft() {
        mTvTextCount.setText(mTextTotal - mTextLeft + "/" + mTextTotal);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (event.getEventId() == mSetNickNameEventId) {
            mCircleProgress.setVisibility(View.GONE);
            if (event.getErrorCode() == 0) {
                finish();
            } else {
                showToastBelowHeadbar(new AirToast()
                        .setInfoText(R.string.network_error)
                        .setErrorCode(event.getErrorCode()));
            }
        }
    }
}
