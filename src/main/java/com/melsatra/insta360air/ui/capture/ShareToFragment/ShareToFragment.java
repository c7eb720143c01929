/*
 * Methods each share tab provides: ShareToActivity calls getData and confirm, and the tabs use
 * hasData.
 */
package com.melsatra.insta360air.ui.capture.ShareToFragment;

import com.melsatra.insta360air.ui.base.BaseFragment;

public abstract class ShareToFragment extends BaseFragment {

    abstract public boolean hasData();
    abstract public void getData();
    abstract public void confirm();
}
