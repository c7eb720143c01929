/*
 * Shows and edits the signed-in user's profile as a list of rows, and offers sign-out. onCreate
 * builds the row models, hands them to ProfileAdapter, then asks AirCommunityController for the
 * user's info under a fresh event id. Replies arrive as AirCommunityGetUserInfoEvent; only the one
 * whose id matches mGetProfileId is copied into the row models by updateUI. A successful
 * AirCommunityUserUpdateEvent for the current user issues a new request with a new id, so the
 * screen refreshes after edits. A picked image (request 1008) is passed on to a UCrop crop screen.
 */
package com.melsatra.insta360air.community.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengProfilePageAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360air.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360air.community.ui.user.adapter.ProfileAdapter;
import com.melsatra.insta360air.community.ui.user.profileitem.ProfileItemAvatar;
import com.melsatra.insta360air.community.ui.user.profileitem.ProfileItemBind;
import com.melsatra.insta360air.community.ui.user.profileitem.ProfileItemDescription;
import com.melsatra.insta360air.community.ui.user.profileitem.ProfileItemEmail;
import com.melsatra.insta360air.community.ui.user.profileitem.ProfileItemGender;
import com.melsatra.insta360air.community.ui.user.profileitem.ProfileItemName;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.widget.HeaderBar;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends BaseActivity {

    /**
     * The row models stay as fields because the adapter holds these same instances, and updateUI
     * changes them in place rather than rebuilding the list.
     */
    private ProfileItemAvatar avatarItem;
    private ProfileItemName nameItem;
    private ProfileItemDescription descriptionItem;
    private ProfileItemGender genderItem;
    private ProfileItemEmail emailItem;
    private ProfileAdapter mAdapter;

    RecyclerView mRcView;
    private ProfileItemBind bindItem;

    /**
     * The intent carries no extras; entry only labels the analytics event, which is recorded after
     * startActivity returns.
     */
    public static void launch(Context context, String entry) {
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
        UmengProfilePageAnalytics.ProfilePage_EntryProfileEditPage(entry);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        ((TextView) (findViewById(R.id.user_profile_signout))).setText(AirApplication.getInstance().getString(R.string.exit_login));

        mRcView = findViewById(R.id.user_profile_list);

        HeaderBar headerBar = findViewById(R.id.headerBar);
        headerBar.setTitle(AirApplication.getInstance().getString(R.string.setting));

        // Sign-out asks for confirmation first, and cancelling does nothing.
        findViewById(R.id.user_profile_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AirConfirmDialog airConfirmDialog = (AirConfirmDialog) new AirConfirmDialog()
                        .setTitle(R.string.exit_login_title)
                        .setIcon(R.mipmap.all_ic_problem)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                // The login state is cleared before the status event is posted, so
                                // subscribers that reread LoginUser see the signed-out state;
                                // finish() then closes this screen.
                                LoginUser.clean();
                                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                                finish();
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
                airConfirmDialog.show(getSupportFragmentManager(), "signout");
            }
        });

        avatarItem = new ProfileItemAvatar();
        nameItem = new ProfileItemName();
        descriptionItem = new ProfileItemDescription();
        genderItem = new ProfileItemGender();
        emailItem = new ProfileItemEmail();
        bindItem = new ProfileItemBind();
        mAdapter = new ProfileAdapter(this);
        // Rows appear in the order they are added; bindItem is not added here but only in
        // updateUI, and only when the reply has a bind name.
        mAdapter.addItem(avatarItem);
        mAdapter.addItem(nameItem);
        mAdapter.addItem(descriptionItem);
        mAdapter.addItem(genderItem);
        mAdapter.addItem(16);
        mAdapter.addItem(emailItem);
        mRcView.setLayoutManager(new LinearLayoutManager(this));
        mRcView.setAdapter(mAdapter);

        // A new id is taken for each request, so a reply to an older request fails the id check in
        // onAirCommunityGetUserInfoEvent and is ignored.
        mGetProfileId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getUserInfo(mGetProfileId, LoginUser.getInstance().getUid(), true, false);
    }

    private int mGetProfileId;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1008 with a data URI is handled; any other
        // code, including UCrop.REQUEST_CROP, falls through with no action.
        if (requestCode == 1008 && resultCode == RESULT_OK) {
            Uri sourceUri = data.getData();
            if (sourceUri != null) {
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(true);
                options.setFreeStyleCropEnabled(false);
                // Crops to a PNG at quality 100 with a fixed aspect ratio and no bottom controls;
                // setClass sends UCrop's intent to CropPortraitActivity instead of UCrop's own
                // screen.
                UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(this.getCacheDir(), "")))
                        .withOptions(options);
                startActivityForResult(uCrop.getIntent(this).setClass(this, CropPortraitActivity.class), UCrop.REQUEST_CROP);
                return;
            }
        }
    }

    /**
     * Needs mUserHomeInfoBean to be non-null, which holds because only the matching-reply handler
     * calls this method, after setting the bean.
     */
    private void updateUI() {
        avatarItem.setValue(mUserHomeInfoBean.mAvatarUrl);
        nameItem.setValue(mUserHomeInfoBean.mNickName);
        descriptionItem.setValue(mUserHomeInfoBean.mDescription);
        // The gender row takes the number as text, e.g. mSex 1 becomes "1".
        genderItem.setValue(String.valueOf(mUserHomeInfoBean.mSex));
        emailItem.setValue(mUserHomeInfoBean.email);

        // The bind row shows only when mBindName is non-empty, with mPlatform as its main text;
        // otherwise its values are blanked and the row is removed.
        if (!TextUtils.isEmpty(mUserHomeInfoBean.mBindName)) {
            bindItem.setValue(mUserHomeInfoBean.mBindName);
            bindItem.setPrimaryText(mUserHomeInfoBean.mPlatform);
            mAdapter.addItem(bindItem);
        } else {
            bindItem.setValue("");
            bindItem.setPrimaryText("");
            mAdapter.removeItem(bindItem);
        }

        // A full refresh is needed because the row models were changed in place and the adapter
        // received no per-item change notice.
        mAdapter.notifyDataSetChanged();
    }

    private UserHomeInfoBean mUserHomeInfoBean;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        // Failed replies and replies to other requests leave the screen as it is.
        if (event.getErrorCode() == 0) {
            if (mGetProfileId == event.getEventId()) {
                mUserHomeInfoBean = event.getUserHomeInfoBean();
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (event.getErrorCode() == 0) {
            int userId = event.getUserId();
            // Updates to other users are ignored; for the current user a fresh id replaces
            // mGetProfileId, so only the reply to this new request is shown.
            if (CommunityUtils.isMySelf(userId)) {
                mGetProfileId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getUserInfo(mGetProfileId, LoginUser.getInstance().getUid(), true, false);
            }
        }
    }
}
