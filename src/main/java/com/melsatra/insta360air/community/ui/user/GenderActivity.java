/*
 * Lets the current user pick a gender and save it to their community profile. The starting choice
 * comes from the "gender" int extra and is held by GenderAdapter. Save shows a loading overlay and
 * calls setProfileGender with the adapter's selection, tagged with a fresh event id. The
 * AirCommunityUserUpdateEvent whose id matches hides the overlay. It then closes the screen on
 * success, or shows a toast carrying the error code on failure.
 */
package com.melsatra.insta360air.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.user.adapter.GenderAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.widget.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GenderActivity extends BaseActivity {

    HeaderBar mHeaderBar;
    RecyclerView mRcView;
    FrameLayout mCircleProgress;

    private GenderAdapter mAdapter;

    /**
     * Id of the latest save request. Update events carrying other ids are ignored.
     */
    private int mSetGenderEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_gender);

        mHeaderBar = (HeaderBar) findViewById(R.id.user_gender_headerBar);
        mRcView = (RecyclerView) findViewById(R.id.user_gender_list);
        mCircleProgress = (FrameLayout) findViewById(R.id.user_gender_loading);

        mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.gender));

        mHeaderBar.setExtraBtnText(AirApplication.getInstance().getString(R.string.save));
        // mAdapter is assigned below this listener, but it is only read on click, after onCreate
        // has finished.
        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The overlay stays visible until the matching reply arrives. A second Save tap
                // replaces the id, so only the newest reply is handled.
                mCircleProgress.setVisibility(View.VISIBLE);

                mSetGenderEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().setProfileGender(mSetGenderEventId, mAdapter.getSelectedGender());
            }
        });

        mAdapter = new GenderAdapter(this, mRcView);
        // A missing "gender" key yields 0 from Bundle.getInt.
        mAdapter.setSelectedGender(getIntent().getExtras().getInt("gender"));
        mRcView.setLayoutManager(new LinearLayoutManager(this));
        mRcView.setAdapter(mAdapter);
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {

        if (event.getEventId() == mSetGenderEventId) {
            // The overlay is hidden before branching, so it clears on both success and failure.
            mCircleProgress.setVisibility(View.GONE);
            if (event.getErrorCode() == 0) {
                finish();
            } else {
                // On failure the screen stays open with the current selection, so the user can try
                // saving again.
                showToastBelowHeadbar(new AirToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode()));
            }
        }
    }
}
