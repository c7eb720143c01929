package com.melsatra.insta360air.community.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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

/**
 * Edits the profile description, opened with the current one under "description". The screen
 * closes once the save succeeds. An empty description is saved too, which clears it.
 */
public class DescriptionActivity extends BaseActivity {

    HeaderBar mHeaderBar;

    TextView mTvTextCount;

    EditText mEdDescription;

    FrameLayout mCircleProgress;

    private int mTextTotal;

    private int mSetDescriptionEventId;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_description);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_description_headerBar);
        mTvTextCount = (TextView) findViewById(R.id.user_description_text_count);
        mEdDescription = (EditText) findViewById(R.id.user_description_description);
        mCircleProgress = (FrameLayout) findViewById(R.id.user_description_loading);

        mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.describe));
        mHeaderBar.setExtraBtnText(AirApplication.getInstance().getString(R.string.save));
        // Chinese text gets half the length, as for the nickname.
        if (AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
            mTextTotal = 30;
        } else {
            mTextTotal = 60;
        }
        mEdDescription.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mTextTotal)});

        mEdDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateTvTextCount();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The extra may be missing or null when no description was set yet.
        String description = getIntent().getStringExtra("description");
        mEdDescription.setText(description == null ? "" : description);
        mEdDescription.setSelection(mEdDescription.getText().toString().length());
        updateTvTextCount();

        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCircleProgress.setVisibility(View.VISIBLE);
                mSetDescriptionEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().setProfileDescription(mSetDescriptionEventId, mEdDescription.getText().toString().trim());
            }
        });
    }

    private void updateTvTextCount() {
        mTvTextCount.setText(mEdDescription.getText().length() + "/" + mTextTotal);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (event.getEventId() == mSetDescriptionEventId) {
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
