/*
 * Shows the activity_share_post layout and nothing else: both setup hooks are empty, so there is
 * no data or click handling.
 */
package com.melsatra.insta360air.ui.share;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.activity_share_post)
public class SharePostActivity extends BaseActivity {

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }
}
