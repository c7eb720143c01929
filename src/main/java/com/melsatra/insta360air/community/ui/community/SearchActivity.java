/*
 * Search screen with two tabs, tags and users, each backed by a search fragment in a ViewPager.
 * Every edit of the text box sends the full current text to the fragment of the selected tab.
 * Selecting a tab re-sends the text to that fragment and swaps the hint. Pressing the keyboard's
 * search action on the tags tab records the tag and opens TagActivity. Cancel logs the query and
 * closes the screen.
 */
package com.melsatra.insta360air.community.ui.community;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.ui.base.BaseActivity;

public class SearchActivity extends BaseActivity {

    ViewPager mViewPager;

    TabLayout mTabLayout;

    EditText mEdSearch;

    /**
     * Index 0 holds the tags fragment and index 1 the users fragment. These indexes double as
     * pager positions and tab positions, so the order must not change.
     */
    private BaseSearchFragment[] mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_index);
        ((TextView)findViewById(R.id.search_cancel)).setText(AirApplication.getInstance().getString(R.string.cancel));
        mViewPager = findViewById(R.id.community_search_container);
        mEdSearch = findViewById(R.id.search_edit);
        mTabLayout = findViewById(R.id.community_search_tabs);
        UmengCommunityAnalytics.Community_EnterSearch();
        SearchTagsFragment searchTagsFragment = SearchTagsFragment.newInstance();
        SearchUsersFragment searchUsersFragment = SearchUsersFragment.newInstance();
        mFragments = new BaseSearchFragment[]{searchTagsFragment, searchUsersFragment};
        // After recreation the pager reuses the restored fragments, so take those instead (this
        // FragmentManager gives null, not an empty list, when it holds none).
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof SearchTagsFragment) {
                    mFragments[0] = (BaseSearchFragment) restored;
                } else if (restored instanceof SearchUsersFragment) {
                    mFragments[1] = (BaseSearchFragment) restored;
                }
            }
        }
        // FragmentPagerAdapter calls getItem only for positions that have no fragment yet, which
        // is why restored instances are put into mFragments before this point.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab titles come from each fragment's getTabName, and setupWithViewPager reads
                // them from this method.
                return ((BaseSearchFragment)getItem(position)).getTabName();
            }
        });
        // With only two pages, a limit of 2 keeps both fragments alive, so both can receive
        // startSearch and their EventBus responses at any time.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The fragment itself skips a repeat of its last query, so switching back to a tab
                // whose text is unchanged does not reload it.
                mFragments[tab.getPosition()].startSearch(mEdSearch.getText().toString());
                mEdSearch.setHint(mFragments[tab.getPosition()].getHintName());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This fires on every edit, so each keystroke starts a new search. The fragment's
                // event-id check discards responses to older keystrokes.
                mFragments[mTabLayout.getSelectedTabPosition()].startSearch(mEdSearch.getText().toString());
            }
        });
        mEdSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action with non-empty text on the tags tab does anything; on the
                // users tab it is a no-op. Returning false lets the default editor handling
                // continue.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(mEdSearch.getText().toString())) {
                        if(mTabLayout.getSelectedTabPosition() == 0) {
                            //选tags
                            AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), mEdSearch.getText().toString(), "search", null);
                            ((SearchTagsFragment) mFragments[0]).addHistory(mEdSearch.getText().toString());
                            TagActivity.launch(SearchActivity.this, mEdSearch.getText().toString(), null);
                        }
                    }
                }
                return false;
            }
        });
        // The initial hint is taken from whichever tab the TabLayout selected during
        // setupWithViewPager.
        mEdSearch.setHint(mFragments[mTabLayout.getSelectedTabPosition()].getHintName());
        findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text still in the box is reported as the query the user quit with.
                UmengCommunityAnalytics.Community_QuitSearch(mEdSearch.getText().toString());
                finish();
            }
        });
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

}
