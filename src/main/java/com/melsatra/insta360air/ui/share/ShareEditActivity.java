/*
 * Lets the user choose how a local work is rendered for sharing (360 panorama, little star or
 * template animation), preview it, and set description, destination and upload options, then hands
 * everything to ShareExportActivity. initData reads the work and target from SharePostManager and
 * builds the tabs. The first window focus calls updateUI(true), which swaps and sizes the preview
 * fragment and shows the matching extras. Tapping share runs checks for description, upload box,
 * network, login and service agreement. A refused check re-enables the button through
 * updateUI(false); the last step, CheckCacheTask, starts the export screen when storage allows.
 */
package com.melsatra.insta360air.ui.share;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.analytics.param.share.MultiTypeShareParam;
import com.melsatra.insta360air.analytics.param.share.RecommendCheckboxParam;
import com.melsatra.insta360air.analytics.param.share.SingleTypeShareParam;
import com.melsatra.insta360air.analytics.param.share.TemplateAnimationParam;
import com.melsatra.insta360air.api.apiresult.upgrade.RecordServiceAgreementData;
import com.melsatra.insta360air.api.packapi.UpgradeApi;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.fb.FbShareInfo;
import com.melsatra.insta360air.model.fb.Group;
import com.melsatra.insta360air.model.fb.Page;
import com.melsatra.insta360air.model.fb.TimeLine;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.share.ShareFileInfo;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.meta.WebPageManager;
import com.melsatra.insta360air.service.share.ExportParams;
import com.melsatra.insta360air.service.share.ExtraParam;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.SharePostManager;
import com.melsatra.insta360air.service.share.ShareTemplateAnimation;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.export.TemplateAnimation;
import com.melsatra.insta360air.service.share.export.WorkExportManager;
import com.melsatra.insta360air.service.share.platform.FBGraphAPIManager;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Facebook;
import com.melsatra.insta360air.service.share.target.ShareTarget_Instagram;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;
import com.melsatra.insta360air.service.share.target.ShareTarget_Weibo;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.SigninActivity;
import com.melsatra.insta360air.ui.adapter.TemplateAnimationAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.capture.ShareToActivity;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.ui.fragment.BasicPreviewFragment;
import com.melsatra.insta360air.ui.fragment.LittleStarFragment;
import com.melsatra.insta360air.ui.fragment.PanoramaFragment;
import com.melsatra.insta360air.ui.fragment.TemplateAnimationFragment;
import com.melsatra.insta360air.ui.fragment.WideAngleFragment;
import com.melsatra.insta360air.ui.share.components.ShareEditScrollView;
import com.melsatra.insta360air.ui.view.TabView;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.FileKit;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.HeaderBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.rajawali3d.math.Matrix4;

@LayoutId(R.layout.activity_share_edit_multi)
public class ShareEditActivity extends BaseActivity {

    private static Logger sLogger = Logger.getLogger(ShareEditActivity.class);

    /**
     * Fragment-manager tags for the exit dialog and the service agreement dialog.
     */
    private static final String DIALOG_ON_EXIT_TAG = "dialog_on_exit_tag";
    private static final String DIALOG_SERVICE_AGREEMENT_TAG = "dialog_service_agreement_tag";
    /**
     * Milliseconds after onCreate before pressing back asks for confirmation instead of closing at
     * once.
     */
    private static final int SHOW_DIALOG_ON_EXIT_INTERVAL = 5000;

    @Bind(R.id.share_edit_header_bar)
    HeaderBar mHeaderBar;
    @Bind(R.id.share_edit_share)
    TextView mShareTextView;
    @Bind(R.id.share_edit_type)
    TabView mShareTypeTabView;
    @Bind(R.id.share_edit_description)
    TextView mDescriptionTextView;
    @Bind(R.id.share_edit_fragment_container_container)
    LinearLayout mFragmentContainerContainer;
    @Bind(R.id.share_edit_fragment_container)
    FrameLayout mFragmentContainer;
    @Bind(R.id.share_edit_ratio)
    TextView mRatioTextView;
    @Bind(R.id.share_edit_tip)
    TextView mTipTextView;
    @Bind(R.id.share_edit_extra)
    TabView mExtraParamTabView;
    @Bind(R.id.share_edit_template_animation)
    RecyclerView mTemplateAnimationRecyclerView;
    @Bind(R.id.share_edit_extra_description)
    EditText mExtraDescriptionEditText;
    @Bind(R.id.share_edit_extra_accessibility)
    LinearLayout mExtraAccessibilityLayout;
    @Bind(R.id.share_edit_extra_accessibility_title)
    TextView mExtraAccessibilityTitleTextView;
    @Bind(R.id.share_edit_upload_layout)
    LinearLayout mUploadInstaOptions;
    @Bind(R.id.share_edit_upload_to_server)
    CheckBox mUploadToServerCheckBox;
    @Bind(R.id.share_edit_upload_to_server_text)
    TextView mUploadToServerTextView;
    @Bind(R.id.share_edit_recommended)
    CheckBox mRecommendCheckBox;
    @Bind(R.id.share_edit_recommended_text)
    TextView mRecommendTextView;
    @Bind(R.id.share_edit_scrollView)
    ShareEditScrollView mScrollView;
    @Bind(R.id.share_edit_tip_wrapper)
    LinearLayout mTipWrapperLinearLayout;

    /**
     * Preview fragments are created on first use and kept, so switching back to a share type
     * reuses the same instance and its arguments bundle.
     */
    private PanoramaFragment mPanoramaFragment;
    private WideAngleFragment mWideAngleFragment;
    private LittleStarFragment mLittleStarFragment;
    private TemplateAnimationFragment mTemplateAnimationFragment;

    /**
     * Set by mSetShowDialogOnExit once the screen has been open for SHOW_DIALOG_ON_EXIT_INTERVAL,
     * and read by onBackPressed.
     */
    private boolean isShowDialogOnExit = false;

    /**
     * Current preview aspect ratio as width part and height part. It is set only through
     * setPreviewRatio and read by the ratio button, both parameter builders and getRatioText.
     */
    private int mRatioWidth = 1;
    private int mRatioHeight = 1;

    private TemplateAnimationAdapter mTemplateAnimationAdapter;
    /**
     * Position of the selected template animation in mShareTemplateAnimations. The same index is
     * what TemplateAnimation.getTemplateAnimationType receives.
     */
    private int mTemplateAnimationType = 0;
    private List<ShareTemplateAnimation> mShareTemplateAnimations;

    /**
     * Created while the activity is constructed on the UI thread, so posted runnables run there.
     * onDestroy removes everything posted to it.
     */
    private Handler mHandler = new Handler();

    /**
     * Sets the exit flag, then re-posts itself every 130 ms, so it keeps running until onDestroy
     * clears the handler.
     */
    private Runnable mSetShowDialogOnExit = new Runnable() {
        @Override
        public void run() {
            isShowDialogOnExit = true;
            mHandler.postDelayed(mSetShowDialogOnExit, 130);
        }
    };

    private boolean mIsShareBtnEnable = true;//判断分享按钮是否授权跳转分享界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the countdown after which back asks before leaving.
        mHandler.postDelayed(mSetShowDialogOnExit, SHOW_DIALOG_ON_EXIT_INTERVAL);
        WorkExportManager.getInstance().clearExportCacheExceptVideo();
    }

    /**
     * True until the first window focus. updateUI(true) is deferred to that point because
     * setPreviewRatio reads the container's measured size, which is zero before layout.
     */
    private boolean isInit = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isInit) {
            isInit = false;
            updateUI(true);
        }
        // Re-points the scroll view at the preview container on every focus change, including
        // focus loss.
        mScrollView.setTarget(mFragmentContainer);
    }


    @Override
    public void onBackPressed() {
        // Within the first five seconds back closes the screen at once; after that a confirmation
        // dialog is shown.
        if (isShowDialogOnExit) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback, which stops the self-reposting exit timer
        // before the activity goes away.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initUI() {

    }

    /**
     * Facebook destination, with getShareTo encoding 0 as timeline with privacy, 2 as page and 1
     * as group. It is created only for Facebook targets, restored from AppValue and changed by the
     * EventBus handlers.
     */
    private FbShareInfo mInfo;

    /**
     * Created on first use by getFbGraphAPIManager.
     */
    private FBGraphAPIManager mFbGraphAPIManager;

    @Override
    protected void initData() {
        // SharePostManager must already hold the work and the target. Both are read once here and
        // kept for the life of the screen.
        mLocalWork = SharePostManager.getInstance().getWork();
        mShareTarget = SharePostManager.getInstance().getShareTarget();
        // The target picks the offered types from whether the work is a photo. The first type is
        // the initial selection, so get(0) needs a non-empty list.
        mShareTypeList = mShareTarget.getShareTypeTypes(mLocalWork.isPhoto());
        mShareType = mShareTypeList.get(0);

        mShareTypeTabView.setData(getShareTypeDatas(mShareTypeList), R.layout.view_share_edit_head_radio_button);
        // Switching share type rebuilds preview, upload options and extras through updateUI(true).
        mShareTypeTabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged(int position) {
                mShareType = mShareTypeList.get(position);
                updateUI(true);
            }
        });

        // Switching the extra tab only changes which extra editor is visible, so updateUI(false)
        // is enough. mExtraParamTypeList is filled by switchExtras before any extra tab exists.
        mExtraParamTabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged(int position) {
                mExtraParamType = mExtraParamTypeList.get(position);
                updateUI(false);
            }
        });

        // For Weibo photos the tab holding PANORAMA360 is selected instead of the first type.
        if (mShareTarget instanceof ShareTarget_Weibo) {
            if (mLocalWork.isPhoto()) {
                for (int i = 0; i < mShareTypeList.size(); i++) {
                    if (mShareTypeList.get(i) == ShareType.PANORAMA360) {
                        mShareTypeTabView.setTab(i);
                    }
                }
            }
        }

        // Opens the destination picker for the current target. Facebook receives the current
        // choice as extras. Weibo is started for request 1007 so that onActivityResult can refresh
        // the label.
        mExtraAccessibilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareTarget instanceof ShareTarget_Facebook) {
                    Intent intent = new Intent(ShareEditActivity.this, ShareToActivity.class);
                    intent.putExtra("isShare", true);
                    intent.putExtra("shareTo", mInfo.getShareTo());
                    // Code 0 also passes the timeline privacy id, 2 the page id and 1 the group
                    // id; any other code opens nothing.
                    if (mInfo.getShareTo() == 0) {
                        intent.putExtra("privacy", mInfo.getTimeLine().getPrivacyId());
                    } else if (mInfo.getShareTo() == 2) {
                        intent.putExtra("page", mInfo.getPage().getId());
                    } else if (mInfo.getShareTo() == 1) {
                        intent.putExtra("group", mInfo.getGroup().getId());
                    } else {
                        return;
                    }
                    startActivity(intent);
                } else if (mShareTarget instanceof ShareTarget_Weibo) {
                    Intent intent = new Intent(ShareEditActivity.this, ShareToWeiboAcitivity.class);
                    startActivityForResult(intent, 1007);
                }
            }
        });

        // Cycles the ratio from 1:1 to 16:9 to 4:3 and back to 1:1. Any other ratio, such as 2:1,
        // restarts at 1:1.
        mRatioTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRatioWidth == 1 && mRatioHeight == 1) {
                    setPreviewRatio(16, 9);
                } else if (mRatioWidth == 16 && mRatioHeight == 9) {
                    setPreviewRatio(4, 3);
                } else if (mRatioWidth == 4 && mRatioHeight == 3) {
                    setPreviewRatio(1, 1);
                } else {
                    setPreviewRatio(1, 1);
                }
            }
        });

        // Checking recommendation also checks upload, because onShareButtonClick refuses
        // recommendation without upload. Unchecking recommendation leaves upload as it is.
        mRecommendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mUploadToServerCheckBox.setChecked(true);
                }
            }
        });

        // Weibo starts with a default description because onShareButtonClick refuses an empty one
        // for Weibo panoramas.
        if (mShareTarget instanceof ShareTarget_Weibo) {
            mExtraDescriptionEditText.setText(getString(R.string.weibo_share_desc));
        }

        // init upload and recommended checkboxes
        mUploadToServerCheckBox.setChecked(AppValue.getAsBoolean("upload_to_server_checkbox", true));
        // Both boxes default to checked and are restored from the values that
        // startShareExportActivity saves.
        mRecommendCheckBox.setChecked(AppValue.getAsBoolean("recommend_checkbox", true));

        initExplaination();

        // The order of this list defines the positions stored in mTemplateAnimationType.
        mShareTemplateAnimations = new ArrayList<>();
        mShareTemplateAnimations.add(ShareTemplateAnimation.asteroid_to_around);
        mShareTemplateAnimations.add(ShareTemplateAnimation.around_to_asteriod);
        mShareTemplateAnimations.add(ShareTemplateAnimation.around_to_magicball);
        mShareTemplateAnimations.add(ShareTemplateAnimation.multi_person_photograph);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ShareEditActivity.this);
        mTemplateAnimationRecyclerView.setLayoutManager(linearLayoutManager);
        // Lays the animation choices out as a horizontal strip.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTemplateAnimationAdapter = new TemplateAnimationAdapter(mTemplateAnimationRecyclerView);
        mTemplateAnimationRecyclerView.setAdapter(mTemplateAnimationAdapter);
        mTemplateAnimationAdapter.setData(mShareTemplateAnimations);
        mTemplateAnimationAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, final int position) {
                View icon = itemView.findViewById(R.id.iv_animation_icon);
                View left = itemView.findViewById(R.id.iv_icon_left);
                View middle = itemView.findViewById(R.id.iv_icon_middle);
                View right = itemView.findViewById(R.id.iv_icon_right);
                mTemplateAnimationAdapter.setSelectPosition(position);
                // A tap on the already selected item only replays its icon animation, passing true
                // as the last argument. A tap on another item also stores the new index, redraws
                // the list and restarts the preview with that animation's states and
                // interpolators.
                mTemplateAnimationAdapter.playAnimation(icon, left, middle, right, ShareEditActivity.this, mTemplateAnimationType == position);
                if (mTemplateAnimationType != position) {
                    mTemplateAnimationType = position;
                    mTemplateAnimationAdapter.notifyDataSetChanged();
                    //设置动画效果
                    mTemplateAnimationFragment.playAnimation(TemplateAnimation.getAnimationStates(TemplateAnimation.getTemplateAnimationType(position)),
                            TemplateAnimation.getInterpolators(TemplateAnimation.getTemplateAnimationType(position)));
                }
            }
        });

        // Restores the last Facebook destination saved by the EventBus handlers. A malformed saved
        // value is only printed and leaves mInfo null. With nothing saved, the default is the
        // timeline with privacy id "0", labelled with R.string.privacy_world.
        if (mShareTarget instanceof ShareTarget_Facebook) {
            String str = AppValue.get("FB_SHARE_ACCESSIBILITY");
            if (str != null && !str.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(AppValue.get("FB_SHARE_ACCESSIBILITY"));
                    mInfo = new FbShareInfo(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mInfo = new FbShareInfo("", new TimeLine("0", getString(R.string.privacy_world)));
            }
        }
    }

    /**
     * Turns the two checkbox captions into links. Each whole caption becomes one clickable span
     * that opens the web page WebPageManager returns for its key.
     */
    private void initExplaination(){
        // init upload to server textview
        String uploadToServer = getString(R.string.upload_to_server_target);
        SpannableString ss = new SpannableString(uploadToServer);
        // Colour shown while the link is pressed.
        mUploadToServerTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        String url = WebPageManager.getInstance().getWebPage("about_upload_to_server");
        ClickableSpan clickableSpan = new ShareEditClickableSpan(uploadToServer, url);
        ss.setSpan(clickableSpan, 0, uploadToServer.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mUploadToServerTextView.setText(ss);
        // LinkMovementMethod delivers taps to the ClickableSpan; without it the caption would not
        // react.
        mUploadToServerTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // init recommended textview
        String recommend = getString(R.string.day_select_target);
        ss = new SpannableString(recommend);
        mRecommendTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        url = WebPageManager.getInstance().getWebPage("about_daily_recommend");
        clickableSpan = new ShareEditClickableSpan(recommend, url);
        ss.setSpan(clickableSpan, 0, recommend.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mRecommendTextView.setText(ss);
        mRecommendTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sets header and button text for the target. A share-type change also swaps the preview and
     * the upload options. The button's enabled state always follows mIsShareBtnEnable, which is
     * how the share chain disables and re-enables it.
     */
    private void updateUI(boolean isShareTypeChanged) {
        if (mShareTarget instanceof ShareTarget_Local) {
            mHeaderBar.setTitle(getString(R.string.export_to_local));
            mShareTextView.setText(getResources().getString(R.string.export_title));
        } else {
            mHeaderBar.setTitle(getString(R.string.share_to) + " " + mShareTarget.getName());
            mShareTextView.setText(getString(R.string.export_share));
        }

        if (isShareTypeChanged) {
            // The preview is switched first because it sets the ratio button's visibility, which
            // switchUploads reads to decide whether the tip row can be hidden.
            switchPreviewFragment();
            switchUploads();
        }
        switchExtras(isShareTypeChanged);
        mShareTextView.setEnabled(mIsShareBtnEnable);
    }

    private void switchPreviewFragment() {
        // Every preview fragment receives the work's source path under the same key.
        Bundle bundle = new Bundle();
        bundle.putString("pano_fragment_source_file_path", mLocalWork.getUrl());
        switch (mShareType) {
            case PANORAMA360:
                // Local export previews the full panorama at 2:1, while other targets preview a
                // wide-angle view at 4:3. Both hide the ratio button because both parameter
                // builders use 2:1 for this type anyway.
                if (mShareTarget instanceof ShareTarget_Local) {
                    if (mPanoramaFragment == null) {
                        mPanoramaFragment = new PanoramaFragment();
                        mPanoramaFragment.setArguments(bundle);
                    }
                    setPreviewRatio(2, 1);

                    // commitNow makes the fragment visible to findFragmentById at once, and the
                    // parameter builders depend on that.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.share_edit_fragment_container, mPanoramaFragment)
                            .commitNow();

                    mRatioTextView.setVisibility(View.GONE);
                } else {
                    if (mWideAngleFragment == null) {
                        mWideAngleFragment = new WideAngleFragment();
                        mWideAngleFragment.setArguments(bundle);
                    }
                    setPreviewRatio(4, 3);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.share_edit_fragment_container, mWideAngleFragment)
                            .commitNow();

                    mRatioTextView.setVisibility(View.GONE);
                }
                break;
            case LITTLE_STAR:
                if (mLittleStarFragment == null) {
                    mLittleStarFragment = new LittleStarFragment();
                    mLittleStarFragment.setArguments(bundle);
                }
                setPreviewRatio(1, 1);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.share_edit_fragment_container, mLittleStarFragment)
                        .commitNow();

                // Instagram keeps the little star at 1:1 by hiding the ratio button.
                if (mShareTarget instanceof ShareTarget_Instagram) {
                    mRatioTextView.setVisibility(View.GONE);
                } else {
                    mRatioTextView.setVisibility(View.VISIBLE);
                }
                break;
            case TEMPLATE_ANIMATION:
                if (mTemplateAnimationFragment == null) {
                    mTemplateAnimationFragment = new TemplateAnimationFragment();
                    mTemplateAnimationFragment.setArguments(bundle);
                }
                // The stored arguments are updated in place with the current animation, so a
                // reused fragment starts with the latest choice.
                Bundle fragmentBundle = mTemplateAnimationFragment.getArguments();
                fragmentBundle.putSerializable("share_template_animation_animation_states", TemplateAnimation.getAnimationStates(TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)));
                fragmentBundle.putSerializable("share_template_animation_interpolaters", TemplateAnimation.getInterpolators(TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)));
                setPreviewRatio(1, 1);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.share_edit_fragment_container, mTemplateAnimationFragment)
                        .commitNow();
                // The template preview starts square but still offers the ratio button.
                mRatioTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Stores the ratio and fits the preview container inside its measured parent, as wide or as
     * high as the parent allows.
     */
    private void setPreviewRatio(int ratioW, int ratioH) {
        mRatioWidth = ratioW;
        mRatioHeight = ratioH;
        mRatioTextView.setText(mRatioWidth + ":" + mRatioHeight);

        int parentW = mFragmentContainerContainer.getMeasuredWidth();
        int parentH = mFragmentContainerContainer.getMeasuredHeight();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFragmentContainer.getLayoutParams();
        // Integer math. With a 1080x900 container at 16:9, 1080/16*9 = 603 is not above 900, so
        // the width is 1080 and the height is 9*1080/16 = 607. At 1:1, 1080 exceeds 900, so both
        // sides become 900. An unmeasured container gives 0 by 0.
        if (parentW / mRatioWidth * mRatioHeight > parentH) {
            layoutParams.width = (mRatioWidth * parentH) / mRatioHeight;
            layoutParams.height = parentH;
        } else {
            layoutParams.width = parentW;
            layoutParams.height = (mRatioHeight * parentW) / mRatioWidth;
        }
        mFragmentContainer.setLayoutParams(layoutParams);
    }

    /**
     * Shows upload options only when sharing a 360 panorama: always for Facebook, for other online
     * targets only when isSupportLink is true, and never for local export. It then sets the tip
     * and description texts for the current type.
     */
    private void switchUploads() {
        if (mShareTarget instanceof ShareTarget_Local) {
            mUploadInstaOptions.setVisibility(View.GONE);
        } else {
            if (mShareType == ShareType.PANORAMA360) {
                if (mShareTarget instanceof ShareTarget_Facebook) {
                    mUploadInstaOptions.setVisibility(View.VISIBLE);
                } else {
                    mUploadInstaOptions.setVisibility(mShareTarget.isSupportLink() ? View.VISIBLE : View.GONE);
                }
            } else {
                mUploadInstaOptions.setVisibility(View.GONE);
            }

        }
        // getTipResId yields -1 when there is no tip. A null or empty string hides the tip but
        // keeps its space, because INVISIBLE is used.
        String tip = StrKit.getString(getTipResId(mLocalWork, mShareTarget, mShareType));
        if (tip == null || tip.equals("")) {
            mTipTextView.setVisibility(View.INVISIBLE);
        } else {
            mTipTextView.setText(tip);
            mTipTextView.setVisibility(View.VISIBLE);
        }
        // The whole tip row disappears only when there is neither a tip nor a ratio button to
        // show.
        if (mTipTextView.getVisibility() == View.INVISIBLE
                && mRatioTextView.getVisibility() == View.GONE){
            mTipWrapperLinearLayout.setVisibility(View.GONE);
        } else {
            mTipWrapperLinearLayout.setVisibility(View.VISIBLE);
        }
        mDescriptionTextView.setText(StrKit.getString(getDescriptionResId(mLocalWork, mShareTarget, mShareType)));
    }

    /**
     * On a share-type change the extra tabs are reloaded from the target. With no tabs the
     * selection is cleared, with no selection yet the first tab is picked, and an existing
     * selection is kept as it is. Then at most one extra editor is made visible.
     */
    private void switchExtras(boolean isShareTypeChanged) {
        if (isShareTypeChanged) {
            mExtraParamTypeList = mShareTarget.getExtraParamTypes(mShareType, mLocalWork.isPhoto());
            mExtraParamTabView.setData(getExtraParamDatas(mExtraParamTypeList), R.layout.view_share_edit_extra_param_radio_button);
            if (mExtraParamTabView.getChildCount() == 0) {
                mExtraParamType = null;
            } else {
                if (mExtraParamType == null) {
                    mExtraParamType = mExtraParamTypeList.get(0);
                    mExtraParamTabView.setTab(0);
                }
            }
        }
        if (mExtraParamType == null) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
        } else {
            if (mExtraParamType == ExtraParam.TEMPLATE_ANIMATION) {
                mTemplateAnimationRecyclerView.setVisibility(View.VISIBLE);
                mExtraAccessibilityLayout.setVisibility(View.GONE);
                mExtraDescriptionEditText.setVisibility(View.GONE);
            } else if (mExtraParamType == ExtraParam.DESCRIPTION) {
                mTemplateAnimationRecyclerView.setVisibility(View.GONE);
                mExtraAccessibilityLayout.setVisibility(View.GONE);
                mExtraDescriptionEditText.setVisibility(View.VISIBLE);
            } else if (mExtraParamType == ExtraParam.SHARE_TO) {
                mTemplateAnimationRecyclerView.setVisibility(View.GONE);
                mExtraAccessibilityLayout.setVisibility(View.VISIBLE);
                mExtraDescriptionEditText.setVisibility(View.GONE);
                // Facebook labels use the same destination codes as the picker. Weibo visibility
                // is stored as an int: 0 shows the world label and any other value the self label.
                if (mShareTarget instanceof ShareTarget_Facebook) {
                    if (mInfo.getShareTo() == 0) {
                        mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_timeline)
                                + ": " + mInfo.getTimeLine().getPrivacyName());
                    } else if (mInfo.getShareTo() == 2) {
                        mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_pages)
                                + ": " + mInfo.getPage().getName());
                    } else if (mInfo.getShareTo() == 1) {
                        mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_groups)
                                + ": " + mInfo.getGroup().getName());
                    }
                }else if (mShareTarget instanceof ShareTarget_Weibo) {
                    int statusVisible = AppValue.getAsInt("share_weibo_status_visible", 0);
                    if (statusVisible == 0) {
                        mExtraAccessibilityTitleTextView.setText(getString(R.string.privacy_world));
                    } else {
                        mExtraAccessibilityTitleTextView.setText(getString(R.string.privacy_self));
                    }
                }
            }
        }

    }

    /**
     * Titles come out in the same order as the share types, so a tab position indexes
     * mShareTypeList directly.
     */
    private List<String> getShareTypeDatas(List<ShareType> shareTypeList) {
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < shareTypeList.size(); i++) {
            int titleResId = getTitleResId(mLocalWork, mShareTarget, shareTypeList.get(i));
            datas.add(getString(titleResId));
        }
        return datas;
    }

    /**
     * For videos the LITTLE_STAR type takes the wide-angle video title. Any type not matched here
     * keeps the panorama title.
     */
    private int getTitleResId(LocalWork work, ShareTarget target, ShareType type) {
        int id = R.string.panorama;
        switch (type) {
            case PANORAMA360:
                id = R.string.panorama;
                if (!work.isPhoto()) {
                    id = R.string.panorama_video;
                }
                break;
            case LITTLE_STAR:
                id = R.string.little_star_cut;
                if (!work.isPhoto()) {
                    id = R.string.wide_angle_video;
                }
                break;
            case TEMPLATE_ANIMATION:
                id = R.string.template_animation;
                break;
        }
        return id;
    }

    /**
     * Only the three known params get a title; any other entry adds no tab.
     */
    private List<String> getExtraParamDatas(List<ExtraParam> extraParamTypeList) {
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < extraParamTypeList.size(); i++) {
            if (extraParamTypeList.get(i) == ExtraParam.TEMPLATE_ANIMATION) {
                datas.add(getString(R.string.template_animation));
            } else if (extraParamTypeList.get(i) == ExtraParam.DESCRIPTION) {
                datas.add(getString(R.string.describe));
            } else if (extraParamTypeList.get(i) == ExtraParam.SHARE_TO) {
                datas.add(getString(R.string.shareto));
            }
        }
        return datas;
    }

    /**
     * Chooses the text by share type, by photo or video, and by whether the target is local
     * export. TEMPLATE_ANIMATION has one text for all cases.
     */
    private int getDescriptionResId(LocalWork work, ShareTarget target, ShareType type) {
        int id = R.string.panorama_share;
        switch (type) {
            case PANORAMA360:
                if (work.isPhoto()) {
                    id = R.string.panorama_share;
                    if (target instanceof ShareTarget_Local) {
                        id = R.string.panorama_share_export;
                    }
                } else {
                    id = R.string.export_normal_video;
                    if (target instanceof ShareTarget_Local) {
                        id = R.string.export_normal_video_export;
                    }
                }
                break;
            case LITTLE_STAR:
                id = R.string.little_star_photo;
                if (work.isPhoto()) {
                    id = R.string.little_star_photo;
                    if (target instanceof ShareTarget_Local) {
                        id = R.string.little_star_photo_export;
                    }
                } else {
                    id = R.string.export_wide_angle_video;
                    if (target instanceof ShareTarget_Local) {
                        id = R.string.export_wide_angle_video_export;
                    }
                }
                break;
            case TEMPLATE_ANIMATION:
                id = R.string.template_animation_share;
                break;
        }
        return id;
    }

    /**
     * -1 stands for no tip. PANORAMA360 and TEMPLATE_ANIMATION have none; LITTLE_STAR and any
     * other type get R.string.multi_point_operation.
     */
    private int getTipResId(LocalWork work, ShareTarget target, ShareType type) {
        int id = -1;
        switch (type) {
            case PANORAMA360:
                break;
            case LITTLE_STAR:
                id = R.string.multi_point_operation;
                break;
            case TEMPLATE_ANIMATION:
                break;
            default:
                id = R.string.multi_point_operation;
                break;
        }
        return id;
    }

    @OnClick(R.id.share_edit_share)
    public void onShareButtonClick(View view) {
        mIsShareBtnEnable = false;
        KeyboardUtils.hideKeyboard(this);

        // Weibo panoramas need a description; the toast sends the user back to editing.
        if(mExtraDescriptionEditText.getText().toString().isEmpty() && mShareTarget instanceof ShareTarget_Weibo
                && mShareType == ShareType.PANORAMA360) {
            showToastBelowHeadbar(new AirToast().setInfoText(R.string.share_desc));
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        } else {
            // Share params come first because buildExportParams asks the target for file info from
            // mShareParams, and the later checks also read mShareParams.
            mShareParams = buildShareParams();
            mExportParams = buildExportParams();
            // Applies the cleared flag, disabling the button.
            updateUI(false);
        }

        // Recommending without uploading is refused.
        if (mRecommendCheckBox.isChecked() && !mUploadToServerCheckBox.isChecked()) {
            toast(getString(R.string.check_upload));
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        }
        // 如果分享至目标平台需要联网，判断网络情况
        if (mShareTarget.isShareNeedNetwork(mShareParams) && !Utils.isNetWorkAvailable(ShareEditActivity.this)) {
            toast(getString(R.string.network_error));
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        }

        // Targets that need the work on the upload server require the upload box, then login
        // unless the user chose not to be asked again, then an agreement check when recommendation
        // is on. The dialog paths reach checkCache themselves when they go ahead.
        if (mShareTarget.isShareNeedUploadToInstaServer(mShareParams)) {
            if (!mUploadToServerCheckBox.isChecked()) {
                toast(getString(R.string.check_upload));
                mIsShareBtnEnable = true;
                updateUI(false);
                return;
            }

            // 如果没登录，弹未登录弹窗（之前没勾选过不再提示）
            if (LoginUser.getInstance() == null && !AppValue.getAsBoolean("HIDE_LOGIN_DIALOG")) {
                showLoginDialog();
                return;
            }

            // 如果勾选了每日推荐，校验服务条款更新
            if (mRecommendCheckBox.isChecked()) {
                checkServiceAgreement();
                return;
            }
        }
        // No upload needed, or logged in without recommendation: go straight to the storage check.
        checkCache();
    }

    /**
     * Confirming closes the screen; cancelling only dismisses the dialog.
     */
    private void showExitDialog() {
        new AirConfirmDialog()
                .setIcon(R.mipmap.all_ic_problem)
                .setTitle(R.string.sure_back_share)
                .setDescription(-1)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), DIALOG_ON_EXIT_TAG);
    }

    /**
     * Kept so the cancel listener can read the dialog's do-not-remind checkbox.
     */
    private AirConfirmDialog mLoginDialog;

    protected void showLoginDialog() {
        ARVAnalytics.count(this, AnalyticsEvent.SHARE_CLICK_SHARE_PLATFORM_WITHOUT_LOGIN);
        // Confirm sends the user to sign in and re-enables sharing. Cancel shares without login
        // and stores the checkbox as HIDE_LOGIN_DIALOG so the dialog is skipped next time. Cancel
        // then continues with the agreement check even when recommendation is off.
        mLoginDialog = showInstaLoginDialog(false, null, null, new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
            @Override
            public void onConfirmClicked() {
                startActivity(new Intent(ShareEditActivity.this, SigninActivity.class));
                mIsShareBtnEnable = true;
                updateUI(false);
            }

            @Override
            public void onCancelClicked() {
                AppValue.setAsBoolean("HIDE_LOGIN_DIALOG", mLoginDialog.isCheckBoxChecked());
                checkServiceAgreement();
                if (mLoginDialog.isCheckBoxChecked()) {
                    ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_SHARE_WITHOUT_LOGIN_DISABLE_REMIND);
                }
                ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_SHARE_WITHOUT_LOGIN);
            }
        });
        // Back and close both abort the share and re-enable the button.
        mLoginDialog.setAirConfirmDialogBackCancelClickListener(new AirConfirmDialog.AirConfirmDialogBackCancelClickListener() {
            @Override
            public void onBackCancelClicked() {
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        });

        mLoginDialog.setAirConfirmDialogCloseButtonClickListener(new AirConfirmDialog.AirConfirmDialogCloseButtonClickListener() {
            @Override
            public void onCloseClicked() {
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        });
    }

    /**
     * The cached agreement JSON holds url and description objects keyed service_agreement and
     * service_agreement_en, plus refresh_code and timestamp. When nothing is cached the chain goes
     * straight to checkCache. The dialog appears only when the locally stored confirmed code is
     * lower than refresh_code: stored 3 with refresh_code 4 shows it, while 4 with 4 skips it.
     */
    private void checkServiceAgreement() {
        String str = AppValue.get("SERVICE_AGREEMENT");
        int serviceAgreement = AppValue.getAsInt("SERVICE_AGREEMENT_CONFIRM_CODE", 0);
        if (str == null || str.equals("")) {
            checkCache();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                JSONObject url = jsonObject.getJSONObject("url");
                JSONObject descriptionObject = jsonObject.getJSONObject("description");
                String serviceUrl;
                String description;
                // A Chinese UI gets the Chinese link and text; every other language gets the
                // English ones.
                if (AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
                    serviceUrl = url.getString("service_agreement");
                    description = descriptionObject.getString("service_agreement");
                } else {
                    serviceUrl = url.getString("service_agreement_en");
                    description = descriptionObject.getString("service_agreement_en");
                }
                int newVersionCode = jsonObject.getInt("refresh_code");
                long timestamp = jsonObject.getLong("timestamp");
                if (serviceAgreement < newVersionCode) {
                    sLogger.d("loginDialog", "agree service agreement");
                    showServiceAgreementDialog(serviceUrl, description, newVersionCode, timestamp);
                } else {
                    sLogger.d("loginDialog", "checkCache");
                    checkCache();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Agree stores the version so the dialog is not shown again for it. It then reports the camera
     * serial and the agreement timestamp to the server without waiting for the reply, and
     * continues to checkCache. Cancel, back and close abort and re-enable sharing.
     */
    private void showServiceAgreementDialog(final String url, String description, final int serviceAgreementVersion, final long timestamp) {
        new AirConfirmDialog()
                .setIcon(R.mipmap.all_ic_problem)
                .setTitle(R.string.service_agreement_update)
                .setDescription(description)
                .setLink(R.string.click_service_agreement)
                .setButtonConfirm(R.string.agree)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogLinkClickListener(new AirConfirmDialog.AirConfirmDialogLinkClickListener() {
                    @Override
                    public void onLinkClicked() {
                        Intent intent = new Intent(ShareEditActivity.this, WebPageActivity.class);
                        intent.putExtra("title", getString(R.string.click_service_agreement));
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                })
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        AppValue.setAsInt("SERVICE_AGREEMENT_CONFIRM_CODE", serviceAgreementVersion);
                        // The serial stays empty when no camera is ready.
                        String serial = "";
                        if (AirCamera.getInstance().isReady()) {
                            serial = AirCamera.getInstance().getCameraInfo().mSerial;
                        }
                        UpgradeApi.recordServiceAgreement(serial, timestamp)
                                .subscribe(new InstaApiSubscriber<RecordServiceAgreementData>() {
                                    @Override
                                    public void onApiSuccess(RecordServiceAgreementData data) {
                                        sLogger.i("发送相机信息到服务条款 onApiSuccess");
                                    }

                                    @Override
                                    public void onApiError(Throwable e) {
                                        super.onApiError(e);
                                        sLogger.i("发送相机信息到服务条款 onApiError" + e);
                                    }

                                    @Override
                                    public void onPlainError(Throwable e) {
                                        super.onPlainError(e);
                                        sLogger.i("发送相机信息到服务条款 onPlainError" + e);
                                    }
                                });
                        checkCache();
                    }

                    @Override
                    public void onCancelClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }
                })
                .setAirConfirmDialogBackCancelClickListener(new AirConfirmDialog.AirConfirmDialogBackCancelClickListener() {
                    @Override
                    public void onBackCancelClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }
                })
                .setAirConfirmDialogCloseButtonClickListener(new AirConfirmDialog.AirConfirmDialogCloseButtonClickListener() {
                    @Override
                    public void onCloseClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_SERVICE_AGREEMENT_TAG);
    }

    /**
     * Selected share type and the target's list of types, indexed by share-type tab position.
     */
    private ShareType mShareType;
    private List<ShareType> mShareTypeList;

    /**
     * Extra parameter tabs for the current share type and the selected one; the selection is null
     * when the type offers no extras.
     */
    private List<ExtraParam> mExtraParamTypeList;
    private ExtraParam mExtraParamType;

    private ShareTarget mShareTarget;
    /**
     * Built on each share tap and read by checkCache and by the export screen launch.
     */
    private ShareParams mShareParams;
    private ExportParams mExportParams;

    private LocalWork mLocalWork;

    /**
     * Handle the destination chosen in the Facebook picker, delivered on the main thread. Each
     * handler sets the code (0 timeline, 2 page, 1 group) and nulls the other two choices so only
     * one is kept. It then saves the JSON that initData restores next time and refreshes the
     * label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToTimeLine(TimeLine info) {
        mInfo.setShareTo(0);
        mInfo.setTimeLine(info);
        mInfo.setPage(null);
        mInfo.setGroup(null);
        AppValue.set("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToPages(Page info) {
        mInfo.setShareTo(2);
        mInfo.setPage(info);
        mInfo.setTimeLine(null);
        mInfo.setGroup(null);
        AppValue.set("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToGroups(Group info) {
        mInfo.setShareTo(1);
        mInfo.setGroup(info);
        mInfo.setPage(null);
        mInfo.setTimeLine(null);
        AppValue.set("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the export screen: pass its result on and close
        if (requestCode == 1001) {
            // Result 1000 is passed on as 1000 and every other result as 1001 with the same data,
            // so the caller can tell only 1000 from the rest.
            if (resultCode == 1000) {
                setResult(1000, data);
            } else {
                setResult(1001, data);
            }
            finish();
        }
        // Back from the Weibo visibility screen. The choice is read from AppValue, not from the
        // result data.
        if (requestCode == 1007) {
            updateAccessibilityUI();
        }
    }

    /**
     * Refreshes the destination label. Facebook needs mInfo to be present. Weibo shows visibility
     * only for panorama photos, the same case in which buildShareParams sends it.
     */
    public void updateAccessibilityUI() {
        if (mShareTarget instanceof ShareTarget_Facebook) {
            if (mInfo != null) {
                if (mInfo.getShareTo() == 0) {
                    mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_timeline)
                            + ": " + mInfo.getTimeLine().getPrivacyName());
                } else if (mInfo.getShareTo() == 2) {
                    mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_pages)
                            + ": " + mInfo.getPage().getName());
                } else if (mInfo.getShareTo() == 1) {
                    mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_groups)
                            + ": " + mInfo.getGroup().getName());
                }
            }
        } else if (mShareTarget instanceof ShareTarget_Weibo) {
            if (mShareType == ShareType.PANORAMA360 && mLocalWork.isPhoto()) {
                int statusVisible = AppValue.getAsInt("share_weibo_status_visible", 0);
                if (statusVisible == 0) {
                    mExtraAccessibilityTitleTextView.setText(getString(R.string.privacy_world));
                } else {
                    mExtraAccessibilityTitleTextView.setText(getString(R.string.privacy_self));
                }
            }
        }
    }

    /**
     * 检查缓存
     */
    private void checkCache() {
        // Runs the storage check off the main thread on the planned export paths, so mExportParams
        // must already be built; onPostExecute continues on the main thread.
        CheckCacheTask checkCacheTask = new CheckCacheTask();
        checkCacheTask.execute(mExportParams.mFilePaths);
    }

    /**
     * Saves the checkbox states for the next visit and launches ShareExportActivity for request
     * 1001 so that onActivityResult can relay its result. It then sends analytics.
     */
    private void startShareExportActivity() {
        AppValue.setAsBoolean("upload_to_server_checkbox", mUploadToServerCheckBox.isChecked());
        AppValue.setAsBoolean("recommend_checkbox", mRecommendCheckBox.isChecked());
        Intent intent = new Intent(this, ShareExportActivity.class);
        intent.putExtra("export_and_share_local_work", mLocalWork);
        intent.putExtra("export_params", mExportParams);
        intent.putExtra("share_params", mShareParams);

        // These logs build fresh copies of both parameter sets; the copies sent are the ones built
        // at tap time.
        sLogger.i("share: " + buildExportParams().toString());
        sLogger.i("share: " + buildShareParams().toString());
        startActivityForResult(intent, 1001);

        // Carries the description length and the platform id.
        SingleTypeShareParam analyticsData = new SingleTypeShareParam();
        analyticsData.descriptionWordCount = mExtraDescriptionEditText.getText().toString().length();
        analyticsData.platform = mShareTarget.getId();

        MultiTypeShareParam multiTypeShareParam = new MultiTypeShareParam();
        multiTypeShareParam.platform = mShareTarget.getId();

        // Sends one event for each photo or video and share type combination, plus a shared
        // share-type event. A video with TEMPLATE_ANIMATION sends none of these.
        if (mLocalWork.isPhoto() && ShareType.PANORAMA360.equals(mShareType)) {
            ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_PANO_IMAGE_CLICK_SHARE_BTN, analyticsData.toMap());

            multiTypeShareParam.shareType = "pano_image";
            ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_PHOTO_SHARE_TYPE_CLICK_SHARE_BTN, multiTypeShareParam.toMap());

        } else if (mLocalWork.isPhoto() && ShareType.LITTLE_STAR.equals(mShareType)) {
            ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_LITTLE_PLANET_PHOTO_CLICK_SHARE_BTN, analyticsData.toMap());

            multiTypeShareParam.shareType = "little_star_image";
            ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_PHOTO_SHARE_TYPE_CLICK_SHARE_BTN, multiTypeShareParam.toMap());

        } else if (mLocalWork.isPhoto() && ShareType.TEMPLATE_ANIMATION.equals(mShareType)) {
            TemplateAnimationParam templateAnimationParam = new TemplateAnimationParam();
            templateAnimationParam.descriptionWordCount = mExtraDescriptionEditText.getText().toString().length();
            templateAnimationParam.platform = mShareTarget.getId();
            // The name comes from the adapter's selected position, which the item click listener
            // sets together with mTemplateAnimationType.
            templateAnimationParam.animationType = TemplateAnimation.getTemplateAnimationType(mTemplateAnimationAdapter.getSelectPosition()).name();

            multiTypeShareParam.shareType = "template_animation";
            ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_TEMPLATE_ANIMATION_CLICK_SHARE_BTN, templateAnimationParam.toMap());
            ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_PHOTO_SHARE_TYPE_CLICK_SHARE_BTN, multiTypeShareParam.toMap());

        } else if (mLocalWork.isVideo() && ShareType.LITTLE_STAR.equals(mShareType)) {
            ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_CAPTURED_VIDEO_CLICK_SHARE_BTN, analyticsData.toMap());

            multiTypeShareParam.shareType = "wideangle_video";
            ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_VIDEO_SHARE_TYPE_CLICK_SHAR_EBTN, multiTypeShareParam.toMap());

        } else if (mLocalWork.isVideo() && ShareType.PANORAMA360.equals(mShareType)) {
            ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_PANO_VIDEO_CLICK_SHARE_BTN, analyticsData.toMap());

            multiTypeShareParam.shareType = "pano_video";
            ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_VIDEO_SHARE_TYPE_CLICK_SHAR_EBTN, multiTypeShareParam.toMap());
        }

        // The recommendation choice is reported on every share.
        RecommendCheckboxParam analyticsCheckboxInfo = new RecommendCheckboxParam();
        analyticsCheckboxInfo.platform = mShareTarget.getId();
        analyticsCheckboxInfo.isCheck = mRecommendCheckBox.isChecked();
        ARVAnalytics.count(this, AnalyticsEvent.SHARE_PAGE_SELECT_DAILY, analyticsCheckboxInfo.toMap());
    }

    /**
     * Takes output size from the target's height and the ratio, camera state from the preview
     * fragment, and the file list from the target's file info for mShareParams.
     */
    private ExportParams buildExportParams() {
        ExportParams exportParams = new ExportParams();
        exportParams.mShareType = mShareType;
        exportParams.mSourcePath = mLocalWork.getUrl();

        int ratioWidth;
        int ratioHeight;
        // PANORAMA360 always exports at 2:1, whatever the preview ratio.
        if (mShareType == ShareType.PANORAMA360) {
            ratioWidth = 2;
            ratioHeight = 1;
        } else {
            ratioWidth = mRatioWidth;
            ratioHeight = mRatioHeight;
        }

        exportParams.mFps = mShareTarget.getFps();
        int height = mShareTarget.getHeight(mLocalWork, mShareType);
        exportParams.mBitrate = mShareTarget.getBitrate(mLocalWork, mShareType, height, mRatioWidth, mRatioHeight);
        exportParams.mQuality = mShareTarget.getQuality(mLocalWork, mShareType);
        // Four outputs: the first and last at the main size, the two middle ones at 512x512. For
        // example, height 1080 at 16:9 gives 1080*16/9 = 1920 wide.
        exportParams.mFileWidths = new int[]{height * ratioWidth / ratioHeight, 512, 512, height * ratioWidth / ratioHeight};
        exportParams.mFileHeights = new int[]{height, 512, 512, height};
        // The branch without a template animation casts to BasicPreviewFragment, so the container
        // must hold one of these two kinds.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.share_edit_fragment_container);
        if (fragment instanceof TemplateAnimationFragment) {
            exportParams.mTemplateAnimationType = TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType);
        } else {
            exportParams.mFov = ((BasicPreviewFragment) fragment).getFov();
            exportParams.mDistance = ((BasicPreviewFragment) fragment).getDistance();
            exportParams.mExtraMatrix = getMatrix(fragment);
        }

        //得到所需生成的文件个数以及每个文件的路径
        ShareFileInfo info = mShareTarget.getShareFileInfo(mShareParams);
        exportParams.mFileTypes = info.mFileTypes;
        exportParams.mFilePaths = info.mFilePaths;
        exportParams.mExtraMatrixs = info.mMatrix4s;
        exportParams.mFovs = info.mFovs;
        exportParams.mDistances = info.mDistances;

        exportParams.mFileSize = SystemUtils.getEstimatedExportSize(mShareTarget, exportParams.mSourcePath);
        exportParams.mFileDuration = SystemUtils.getEstimatedExportDuration(exportParams.mSourcePath);

        return exportParams;
    }

    /**
     * Fills every field it sets from the screen's state first, then calls getShareFileInfo last
     * with the filled-in params to get the main file and thumbnails.
     */
    private ShareParams buildShareParams() {
        ShareParams shareParams = new ShareParams();
        shareParams.mShareType = mShareType;

        if (mShareTarget instanceof ShareTarget_Facebook) {
            shareParams.mFbShareInfo = mInfo;
        }

        Fragment latestFragment = getSupportFragmentManager().findFragmentById(R.id.share_edit_fragment_container);
        // The holder quaternion is copied only when a preview fragment with a gesture controller
        // is showing; otherwise mQuaternion stays unset.
        if (latestFragment != null && latestFragment instanceof BasicPreviewFragment) {
            GestureController gestureController = ((BasicPreviewFragment) latestFragment).getGestureController();
            if (gestureController != null) {
                shareParams.mQuaternion = gestureController.getHolderQuaternion();
            }
        }

        shareParams.mTitle = mExtraDescriptionEditText.getText().toString();
        shareParams.isAllowUseAsRecommended = mRecommendCheckBox.isChecked();
        shareParams.mGps = mLocalWork.getGps();

        // Size and duration are estimates from the source file, made by the same helpers the
        // export params use.
        shareParams.mFileSize = SystemUtils.getEstimatedExportSize(mShareTarget, mLocalWork.getUrl());
        shareParams.mFileDuration = SystemUtils.getEstimatedExportDuration(mLocalWork.getUrl());

        int ratioWidth;
        int ratioHeight;
        if (mShareType == ShareType.PANORAMA360) {
            ratioWidth = 2;
            ratioHeight = 1;
        } else {
            ratioWidth = mRatioWidth;
            ratioHeight = mRatioHeight;
        }

        int height = mShareTarget.getHeight(mLocalWork, mShareType);
        // Same size rule as the export: height 1080 for a panorama gives 2160 by 1080.
        shareParams.mFileWidth = height * ratioWidth / ratioHeight;
        shareParams.mFileHeight = height;

        shareParams.mFileSourcePath = mLocalWork.getUrl();

        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.share_edit_fragment_container);
        // Template animations carry only their animation type; other previews carry matrix, FOV
        // and distance.
        if (fragment instanceof TemplateAnimationFragment) {
            shareParams.mTemplateAnimationType = TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType);
        } else {
            shareParams.mExtraMatrix = getMatrix(fragment);
            shareParams.mFov = ((BasicPreviewFragment) fragment).getFov();
            shareParams.mDistance = ((BasicPreviewFragment) fragment).getDistance();
        }

        // a template animation is exported as a video
        if (mLocalWork.isPhoto()) {
            if (mShareType == ShareType.TEMPLATE_ANIMATION) {
                shareParams.mIsPhoto = false;
            } else {
                shareParams.mIsPhoto = true;
            }
        } else {
            shareParams.mIsPhoto = false;
        }

        ShareFileInfo info = mShareTarget.getShareFileInfo(shareParams);
        //两个数组顺序保持一致
        String[] paths = info.mFilePaths;
        int[] types = info.mFileTypes;
        //分离缩略图
        shareParams.mFilePath = paths[0];
        shareParams.mThumbnailPaths = Arrays.copyOfRange(paths, 1, paths.length);
        shareParams.mThumbnailTypes = Arrays.copyOfRange(types, 1, types.length);

        if (mShareTarget instanceof ShareTarget_Weibo && mLocalWork.isPhoto() && mShareType == ShareType.PANORAMA360){
            //设置微博分享的隐私级别
            shareParams.mWeiboSharePublish = AppValue.getAsInt("share_weibo_status_visible", 0);
        }

        return shareParams;
    }

    /**
     * Starts from a new Matrix4 and replaces it with the gesture controller's trace matrix when a
     * preview fragment has a controller.
     */
    private Matrix4 getMatrix(Fragment fragment) {
        Matrix4 m = new Matrix4();
        // 小行星模版Fragment没法获得Matrix
        if (fragment instanceof BasicPreviewFragment) {
            GestureController controller = ((BasicPreviewFragment) fragment).getGestureController();
            if (controller != null) {
                m = controller.getTraceMatrix();
            }
        }
        return m;
    }

    /**
     * The Graph uploader for the Facebook destination picked on this screen; null for other
     * targets.
     */
    public FBGraphAPIManager getFbGraphAPIManager() {
        // Created on first use for Facebook targets. Every call pushes the current mInfo, so the
        // uploader always has the latest destination.
        if (mFbGraphAPIManager == null && mShareTarget instanceof ShareTarget_Facebook) {
            mFbGraphAPIManager = new FBGraphAPIManager(this);
        }
        if (mFbGraphAPIManager != null) {
            mFbGraphAPIManager.setFbShareInfo(mInfo);
        }
        return mFbGraphAPIManager;
    }

    /**
     * Same width:height text as the ratio button, for example 16:9.
     */
    public String getRatioText() {
        return mRatioWidth + ":" + mRatioHeight;
    }

    /**
     * Caption link used by initExplaination. It is drawn dark grey and underlined, and it opens
     * its url in WebPageActivity with the caption as the title.
     */
    private class ShareEditClickableSpan extends ClickableSpan {

        private String mTitle;
        private String mUrl;

        public ShareEditClickableSpan(String title, String url) {
            mTitle = title;
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF4D4D4D"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(ShareEditActivity.this, WebPageActivity.class);
            intent.putExtra("title", mTitle);
            intent.putExtra("url", mUrl);
            startActivity(intent);
        }
    }

    /**
     * Checks the planned export files before exporting. If the main file already exists, the
     * parent folder of each missing thumbnail is deleted and the export goes ahead. Otherwise the
     * target's previous export file is deleted, and free space where the main file goes must be at
     * least 20 MB when that path is a JPEG, or 20 MB plus the estimated size for anything else.
     */
    private class CheckCacheTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // Starts true, so fewer than two paths, or an exception thrown before a result is
            // assigned, yields true.
            Boolean ok = true;
            if (strings.length > 1) {
                String path1 = strings[0];
                if (new File(path1).exists()) {
                    for (int i = 1; i < strings.length; i++) {
                        File f = new File(strings[i]);
                        if (!f.exists()) {
                            SystemUtils.fullDelete(f.getParentFile());
                        }
                    }
                    ok = true;
                } else {
                    try {
                        if (SystemUtils.isJpeg(path1)) {
                            File file = new File(mShareTarget.getExportPhotoPath());
                            FileKit.del(file);
                            // For example, 150 MB free passes a photo, while a video estimated at
                            // 200 MB fails with 215 MB free, since 215 is below 220.
                            ok = SystemUtils.convertStorageUnit(SystemUtils.getAvailableSize(mExportParams.mFilePaths[0]), SystemUtils.StorageUnit.MB) >= 20;
                        } else {
                            File file = new File(mShareTarget.getExportVideoPath());
                            FileKit.del(file);
                            ok = SystemUtils.convertStorageUnit(SystemUtils.getAvailableSize(mExportParams.mFilePaths[0]), SystemUtils.StorageUnit.MB) >= 20 + SystemUtils.convertStorageUnit(mExportParams.mFileSize, SystemUtils.StorageUnit.MB);
                        }
                    } catch (IOException e) {
                        return ok;
                    } catch (Throwable throwable) {
                        return ok;
                    }
                }
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Back on the main thread: enough space launches the export screen; otherwise a toast
            // is shown and the button is re-enabled.
            if (result) {
                startShareExportActivity();
            } else {
                toast(AirApplication.getInstance().getString(R.string.memory_not_enough));
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        }

    }
}
