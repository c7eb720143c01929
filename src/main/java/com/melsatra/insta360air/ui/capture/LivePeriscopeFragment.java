/*
 * Shows the periscope live layout and has no arguments, views or data of its own; every lifecycle
 * hook here is empty.
 */
package com.melsatra.insta360air.ui.capture;

import android.os.Bundle;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.fragment_periscope_live)
public class LivePeriscopeFragment extends BaseFragment {

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

}
