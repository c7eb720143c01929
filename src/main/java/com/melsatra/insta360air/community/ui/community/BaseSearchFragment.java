/*
 * Abstract base for search tab fragments, which each supply a search action, hint text and tab
 * name.
 */
package com.melsatra.insta360air.community.ui.community;

import com.melsatra.insta360air.ui.base.BaseFragment;

public abstract class BaseSearchFragment extends BaseFragment {

    protected String mValue = null;

    public abstract void startSearch(String value);

    public abstract String getHintName();

    public abstract String getTabName();

}
