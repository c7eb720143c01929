package com.melsatra.insta360air.community.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.widget.HeaderBar;

/**
 * Shows the email of the signed-in account, passed under "email". The profile keeps the account
 * name here, which is the address used to sign in, so it is shown and not edited.
 */
public class EmailActivity extends BaseActivity {

    HeaderBar mHeaderBar;

    TextView mTvEmail;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_email);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_email_headerBar);
        mTvEmail = (TextView) findViewById(R.id.user_email_email);
        ((TextView) findViewById(R.id.user_email_tip)).setText(AirApplication.getInstance().getString(R.string.community_email_tip));

        mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.email));
        String email = getIntent().getStringExtra("email");
        if (TextUtils.isEmpty(email)) {
            mTvEmail.setText(AirApplication.getInstance().getString(R.string.not_set));
        } else {
            mTvEmail.setText(email);
        }
    }
}
