/*
 * Lets the user prepare one local photo or video for sharing to the target held by
 * AirShareManager, then hands off to ShareExportActivity. The share type tab picks a preview
 * fragment and tips, the extra tab shows a description field, an audience picker or a template
 * strip, and the upload checkbox changes which extras and cover options apply; updateUI(boolean)
 * is the single refresh point, with true rebuilding the preview. The first refresh waits for
 * window focus, and the checkbox default is recomputed from the share parameters whenever the
 * preview finishes loading or the ratio or template changes. The share button builds mShareParams
 * and its share items, then runs a chain of checks and dialogs that ends in CheckCacheTask, which
 * starts the export screen whose result closes this one. mIsShareBtnEnable keeps the button
 * disabled while that chain is pending.
 */
package com.melsatra.insta360air.ui.share.single;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.analytics.param.share.MultiTypeShareParam;
import com.melsatra.insta360air.analytics.param.share.SelectDailyParam;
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
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.service.share.ShareCoverParams;
import com.melsatra.insta360air.service.share.ShareExtraParam;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareTemplateAnimation;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.export.TemplateAnimation;
import com.melsatra.insta360air.service.share.export.WorkExportManager;
import com.melsatra.insta360air.service.share.item.ShareItemSingleCover;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.service.share.item.ShareItemSingleThumbnail2d;
import com.melsatra.insta360air.service.share.item.ShareItemSingleThumbnailLittleStar;
import com.melsatra.insta360air.service.share.item.ShareItemSingleThumbnailMagicBall;
import com.melsatra.insta360air.service.share.item.ShareItemSingleVideoFrame;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Facebook;
import com.melsatra.insta360air.service.share.target.ShareTarget_InstaCommunity;
import com.melsatra.insta360air.service.share.target.ShareTarget_Instagram;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;
import com.melsatra.insta360air.service.share.target.ShareTarget_Weibo;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360air.ui.adapter.TemplateAnimationAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.capture.ShareToActivity;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.ui.fragment.BasicPreviewFragment;
import com.melsatra.insta360air.ui.fragment.LittleStarFragment;
import com.melsatra.insta360air.ui.fragment.PanoramaFragment;
import com.melsatra.insta360air.ui.fragment.PlayerFragment;
import com.melsatra.insta360air.ui.fragment.TemplateAnimationFragment;
import com.melsatra.insta360air.ui.fragment.WideAngleFragment;
import com.melsatra.insta360air.ui.share.ShareTagActivity;
import com.melsatra.insta360air.ui.share.ShareToWeiboAcitivity;
import com.melsatra.insta360air.ui.view.ShareEditTabView;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.HeaderBar;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@LayoutId(R.layout.activity_share_edit)
public class ShareEditActivity extends BaseActivity {

    private static Logger sLogger = Logger.getLogger(ShareEditActivity.class);

    /**
     * The view fields below are written directly by ShareEditActivity$$ViewBinder, so they stay
     * package-visible and are only valid between its bind and unbind.
     */
    @Bind(R.id.share_edit_header_bar)
    HeaderBar mHeaderBar;
    @Bind(R.id.share_edit_share)
    TextView mShareTextView;
    @Bind(R.id.share_edit_type)
    ShareEditTabView mShareTypeTabView;
    @Bind(R.id.share_edit_description)
    TextView mDescriptionTextView;
    @Bind(R.id.share_edit_player_container)
    LinearLayout mPlayerContainer;
    @Bind(R.id.share_edit_player)
    FrameLayout mPlayer;
    @Bind(R.id.share_edit_ratio)
    TextView mRatioTextView;
    @Bind(R.id.share_edit_tip)
    TextView mTipTextView;
    @Bind(R.id.share_edit_extra)
    ShareEditTabView mExtraParamTabView;
    @Bind(R.id.share_edit_template_animation)
    RecyclerView mTemplateAnimationRecyclerView;
    @Bind(R.id.share_edit_extra_description)
    EditText mExtraDescriptionEditText;
    @Bind(R.id.share_edit_extra_accessibility)
    LinearLayout mExtraAccessibilityLayout;
    @Bind(R.id.share_edit_extra_accessibility_title)
    TextView mExtraAccessibilityTitleTextView;
    @Bind(R.id.share_edit_upload_to_server)
    CheckBox mUploadToServerCheckBox;
    @Bind(R.id.share_edit_scrollView)
    ShareEditScrollView mScrollView;
    @Bind(R.id.share_edit_tip_wrapper)
    LinearLayout mTipWrapperLinearLayout;
    @Bind(R.id.share_edit_cover)
    TextView mCoverTextView;
    @Bind(R.id.share_edit_play_pause)
    ImageView mPlayPause;
    @Bind(R.id.share_edit_add_topic)
    TextView mTvAddTopic;

    /**
     * Milliseconds after onCreate before a back press asks for confirmation instead of finishing
     * at once.
     */
    private static final int SHOW_DIALOG_ON_EXIT_INTERVAL = 5000;

    /**
     * Fragment manager tags under which the dialogs of this screen are shown.
     */
    private static final String DIALOG_ON_EXIT_TAG = "dialog_on_exit_tag";
    private static final String DIALOG_SERVICE_AGREEMENT_TAG = "dialog_service_agreement_tag";
    private static final String DIALOG_LOGIN_TAG = "dialog_login_tag";
    private static final String DIALOG_4G_CHECK = "dialog_4g_check";
    /**
     * True until the first window focus, when updateUI(true) builds the first preview.
     */
    private boolean isInit = true;

    /**
     * Set by mSetShowDialogOnExit once SHOW_DIALOG_ON_EXIT_INTERVAL has passed; onBackPressed
     * reads it.
     */
    private boolean isShowDialogOnExit = false;

    /**
     * Current preview aspect ratio as width and height parts, starting at 1:1; setPreviewRatio is
     * the only writer, and buildShareParams copies both into the share parameters.
     */
    private int mRatioWidth = 1;
    private int mRatioHeight = 1;
    /**
     * Position of the chosen item in the template animation adapter, turned into an animation type
     * through TemplateAnimation.getTemplateAnimationType wherever it is used.
     */
    private int mTemplateAnimationType = 0;

    private LocalWork mLocalWork;
    private ShareTarget mShareTarget;
    /**
     * Computed in updateCheckboxUI from the share type and the source file key, and passed to
     * ShareUtils.getCheckBoxDefaultState to pick the checkbox default.
     */
    private String mFileNameMd5;

    /**
     * Chosen share type; it is assigned only in the share type tab listener, and updateUI,
     * setPreviewRatio, buildShareParams and buildShareItems all branch on it.
     */
    private ShareType mShareType;
    private List<ShareType> mShareTypeList;
    /**
     * Cover settings per share type, filled only from ShareCoverActivity results, so get returns
     * null for a type whose cover was never set.
     */
    private HashMap<ShareType, ShareCoverParams> mShareCoverParamsMap;
    private List<ShareExtraParam> mShareExtraParamTypeList;
    /**
     * Selected extra tab; null when the current share type offers no extras, in which case
     * switchExtras hides every extra view.
     */
    private ShareExtraParam mShareExtraParamType;
    /**
     * Preview fragment currently in share_edit_fragment_container; replaced on each share type
     * change and null until the first one.
     */
    private BasicPreviewFragment mFragment;
    private List<ShareTemplateAnimation> mShareTemplateAnimations;
    private TemplateAnimationAdapter mTemplateAnimationAdapter;
    /**
     * Facebook audience choice; only created for a Facebook target, and its shareTo code says
     * which part is filled: 0 timeline, 1 group, 2 page, as set by the three subscribers below.
     */
    private FbShareInfo mInfo;
    /**
     * Built on each share button click and read by the later steps of that attempt: the mobile
     * data dialog, CheckCacheTask and the intent for ShareExportActivity.
     */
    private ShareParams mShareParams;

    /**
     * Created while the activity is constructed on the main thread, so everything posted to it
     * runs on the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Arms the exit confirmation: onCreate posts it once after SHOW_DIALOG_ON_EXIT_INTERVAL, and
     * from then on it sets the flag again and reposts itself every 130 ms until onDestroy removes
     * it.
     */
    private Runnable mSetShowDialogOnExit = new Runnable() {
        @Override
        public void run() {
            isShowDialogOnExit = true;
            mHandler.postDelayed(mSetShowDialogOnExit, 13 * 10);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the 5000 ms countdown; a back press before it runs simply finishes the screen.
        mHandler.postDelayed(mSetShowDialogOnExit, SHOW_DIALOG_ON_EXIT_INTERVAL);
        // Called on every creation, before any export from this screen can start.
        WorkExportManager.getInstance().clearExportCacheExceptVideo();
    }

    @Override
    protected void onDestroy() {
        // Removes every pending post, including the self-reposting runnable, which would otherwise
        // keep running after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Request codes map to the screens started here: 1001 the export screen, 1022 the cover
     * screen, 1017 the Weibo audience screen and 1024 the tag screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The export screen's result is passed on to the caller and this screen closes: result
        // 1000 is forwarded as 1000, any other result, cancel included, as 1001.
        if (requestCode == 1001) {
            if (resultCode == 1000) {
                setResult(1000, data);
            } else {
                setResult(1001, data);
            }
            finish();
        } else if (requestCode == 1022) {
            // Only a confirmed cover choice is stored, under the share type active now;
            // buildShareParams picks it up and setPreviewRatio keeps its ratio in step with later
            // ratio changes.
            if (resultCode == RESULT_OK) {
                mShareCoverParamsMap.put(mShareType, (ShareCoverParams) data.getSerializableExtra("share_cover_params"));
            }
        } else if (requestCode == 1017) {
            // The Weibo screen may have changed the stored visibility, so the extras are redrawn;
            // updateUI(false) keeps the current preview.
            updateUI(false);
        }else if(requestCode == 1024 && resultCode == 1019){
            // A picked tag is put in front of the current description: for tag sky and text hello
            // the field becomes #sky hello, with the cursor at the end. Other result codes from
            // the tag screen are ignored.
            String tag = data.getStringExtra("tag");
            String value = "#"+tag+" "+mExtraDescriptionEditText.getText().toString();
            mExtraDescriptionEditText.setText(value);
            mExtraDescriptionEditText.setSelection(value.length());
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once; by the first focus the player container has normally been measured, which
        // setPreviewRatio needs because it sizes the player from the container's measured width
        // and height.
        if (hasFocus && isInit) {
            isInit = false;
            mScrollView.setTarget(mPlayer);
            updateUI(true);
        }
    }


    @Override
    public void onBackPressed() {
        // Before the countdown ends back leaves directly; afterwards it asks first through
        // showExitDialog.
        if (isShowDialogOnExit) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        // The source path comes from the share_single_file_path extra and the target from the
        // share manager singleton; both stay fixed for the life of the screen.
        mLocalWork = new LocalWork(getIntent().getStringExtra("share_single_file_path"));
        mShareTarget = AirShareManager.getInstance().getShareTarget();
        mShareCoverParamsMap = new HashMap<>();
        // A preset tag from the intent starts the description as #tag; switchUploads writes the
        // same prefix again whenever the share type changes.
        String shareTag = getIntent().getStringExtra("share_tag");
        if(!TextUtils.isEmpty(shareTag)){
            String value = "#"+shareTag;
            mExtraDescriptionEditText.setText(value);
            mExtraDescriptionEditText.setSelection(value.length());
        }

        // A tab position is used directly as an index into this list, so the tab data built from
        // it must list the types in the same order.
        mShareTypeList = ShareUtils.getShareTypeList(mShareTarget, mLocalWork.getUrl());

        // 分享类型类型UI
        mShareTypeTabView.setOnTabChangedListener(new ShareEditTabView.IOnTabChangedListener() {
            @Override
            public void onTabChanged(int newPosition) {
                // Changing the share type rebuilds the preview fragment and the tips through
                // updateUI(true). Media with no edit type (an empty list) is shared as NORMAL.
                mShareType = mShareTypeList.isEmpty() ? ShareType.NORMAL : mShareTypeList.get(newPosition);
                updateUI(true);
            }
        });
        mShareTypeTabView.setData(ShareUtils.getShareTypeDatas(mLocalWork.getUrl(), mShareTypeList), R.layout.recyclerview_item_share_edit_share_type);

        ShareType type = ShareUtils.getShareTypeDefault(mShareTarget, mLocalWork.getUrl());

        // 恢复分享类型选择状态
        if (type == null) {
            // With no default type the first tab is selected.
            mShareTypeTabView.setPosition(0);
        } else {
            // Selects the tab whose type equals the default; if the default is not in the list, no
            // position is set here.
            for (int i = 0; i < mShareTypeList.size(); i++) {
                if (mShareTypeList.get(i) == type) {
                    mShareTypeTabView.setPosition(i);
                }
            }
        }

        // Each tap moves the ratio one step through 1:1, 16:9, 4:3, 9:16 and back to 1:1; any
        // other ratio, such as the 2:1 panorama preview, restarts at 1:1.
        mRatioTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRatioWidth == 1 && mRatioHeight == 1) {
                    setPreviewRatio(16, 9);
                } else if (mRatioWidth == 16 && mRatioHeight == 9) {
                    setPreviewRatio(4, 3);
                } else if (mRatioWidth == 4 && mRatioHeight == 3) {
                    setPreviewRatio(9, 16);
                } else if (mRatioWidth == 9 && mRatioHeight == 16) {
                    setPreviewRatio(1, 1);
                } else {
                    setPreviewRatio(1, 1);
                }
                // The checkbox default depends on the share parameters, ratio included, so it is
                // recomputed after each change.
                updateCheckboxUI();
            }
        });

        // 额外分享参数 UI
        mExtraParamTabView.setOnTabChangedListener(new ShareEditTabView.IOnTabChangedListener() {
            @Override
            public void onTabChanged(int newPosition) {
                // Switching extras only changes which extra views are shown, so the preview is
                // kept by calling updateUI(false).
                mShareExtraParamType = mShareExtraParamTypeList.get(newPosition);
                updateUI(false);
            }
        });
        // 仅一个Item时，靠左显示
        mExtraParamTabView.setGravityLeftWhenItemOne(true);

        // Opens the audience picker of the current target. For Facebook the current choice is sent
        // along, keyed by the shareTo code; for Weibo the result comes back as request 1017. Other
        // targets do nothing.
        mExtraAccessibilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareTarget instanceof ShareTarget_Facebook) {
                    Intent intent = new Intent(ShareEditActivity.this, ShareToActivity.class);
                    intent.putExtra("isShare", true);
                    intent.putExtra("shareTo", mInfo.getShareTo());
                    if (mInfo.getShareTo() == 0) {
                        intent.putExtra("privacy", mInfo.getTimeLine().getPrivacyId());
                    } else if (mInfo.getShareTo() == 2) {
                        intent.putExtra("page", mInfo.getPage().getId());
                    } else if (mInfo.getShareTo() == 1) {
                        intent.putExtra("group", mInfo.getGroup().getId());
                    } else {
                        // A shareTo code other than 0, 1 or 2 opens nothing.
                        return;
                    }
                    startActivity(intent);
                } else if (mShareTarget instanceof ShareTarget_Weibo) {
                    // start weibo share acitivity
                    Intent intent = new Intent(ShareEditActivity.this, ShareToWeiboAcitivity.class);
                    startActivityForResult(intent, 1017);
                }
            }
        });

        // 是否上传到服务器 UI
        mUploadToServerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // 仅用户手动改变勾选状态时，记录为下次的默认值
                if (mIsUserChangeCheckboxState) {
                    AppValue.setAsBoolean("is_upload_checkbox_checked", b);
                }
                // Set back after every change, so only the one programmatic change that
                // updateCheckboxUI announces is kept out of the stored default.
                mIsUserChangeCheckboxState = true;
                // The checkbox affects the cover entry and the extra tabs, so both are refreshed.
                updateUI(false);
            }
        });

        // 动画模板
        mShareTemplateAnimations = new ArrayList<>();
        // The adapter shows the templates in this order, and a tapped position is what gets stored
        // in mTemplateAnimationType.
        mShareTemplateAnimations.add(ShareTemplateAnimation.group_photo);
        mShareTemplateAnimations.add(ShareTemplateAnimation.sky);
        mShareTemplateAnimations.add(ShareTemplateAnimation.food);
        mShareTemplateAnimations.add(ShareTemplateAnimation.face_to_face);
        mShareTemplateAnimations.add(ShareTemplateAnimation.asteroid_to_around);
        mShareTemplateAnimations.add(ShareTemplateAnimation.around_to_asteriod);
        mShareTemplateAnimations.add(ShareTemplateAnimation.around_to_magicball);
        mShareTemplateAnimations.add(ShareTemplateAnimation.multi_person_photograph);


        // A horizontal strip of template items.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mTemplateAnimationRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTemplateAnimationAdapter = new TemplateAnimationAdapter(mTemplateAnimationRecyclerView);
        mTemplateAnimationRecyclerView.setAdapter(mTemplateAnimationAdapter);
        mTemplateAnimationAdapter.setData(mShareTemplateAnimations);
        mTemplateAnimationAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                View animationIconView = itemView.findViewById(R.id.iv_animation_icon);
                View ivIconLeft = itemView.findViewById(R.id.iv_icon_left);
                View ivIconMiddle = itemView.findViewById(R.id.iv_icon_middle);
                View ivIconRight = itemView.findViewById(R.id.iv_icon_right);
                // The adapter is told through the last argument of playAnimation whether the tap
                // hit the template already in use.
                mTemplateAnimationAdapter.setSelectPosition(position);
                mTemplateAnimationAdapter.playAnimation(animationIconView, ivIconLeft, ivIconMiddle, ivIconRight, ShareEditActivity.this, mTemplateAnimationType == position);
                // Only a different template restarts the preview: the states and interpolators for
                // the new type are sent to the preview, cast to TemplateAnimationFragment to
                // replay them.
                if (mTemplateAnimationType != position) {
                    mTemplateAnimationType = position;
                    mTemplateAnimationAdapter.notifyDataSetChanged();

                    ((TemplateAnimationFragment) mFragment).playAnimation(TemplateAnimation.getAnimationStates(TemplateAnimation.getTemplateAnimationType(position)),
                            TemplateAnimation.getInterpolators(TemplateAnimation.getTemplateAnimationType(position)));
                }
                // The template is part of the share parameters, so the checkbox default is
                // recomputed.
                updateCheckboxUI();
            }
        });

        // 封面设置
        mCoverTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cover screen gets the file, the share type and the current ratio; its result
                // arrives as request 1022.
                Intent intent = new Intent(ShareEditActivity.this, ShareCoverActivity.class);
                intent.putExtra("share_single_file_path", mLocalWork.getUrl());
                intent.putExtra("share_single_sharetype", mShareType);
                intent.putExtra("share_single_ratio_height", mRatioHeight);
                intent.putExtra("share_single_ratio_width", mRatioWidth);
                startActivityForResult(intent, 1022);
            }
        });

        // accessibility
        if (mShareTarget instanceof ShareTarget_Facebook) {
            // With nothing stored the audience starts as the public timeline with privacy id 0;
            // otherwise the JSON written by the subscribers below is loaded back.
            String facebookAccessibility = AppValue.get("FB_SHARE_ACCESSIBILITY");
            if (facebookAccessibility == null || facebookAccessibility.equals("")) {
                mInfo = new FbShareInfo("", new TimeLine("0", getString(R.string.privacy_world)));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(AppValue.get("FB_SHARE_ACCESSIBILITY"));
                    mInfo = new FbShareInfo(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Toggles playback of the current preview and redraws the button icon through updateUI;
        // nothing happens before the first preview exists.
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment != null) {
                    if (mFragment.isPlaying()) {
                        mFragment.pause(true);
                    } else {
                        mFragment.resume();
                    }
                    updateUI(false);
                }
            }
        });

        mTvAddTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen tag returns as request 1024 with result 1019.
                Intent intent = new Intent(ShareEditActivity.this, ShareTagActivity.class);
                startActivityForResult(intent,1024);
            }
        });
    }

    /**
     * UI
     *
     * @param isShareTypeChanged 分享类型变更时，标识
     */
    private void updateUI(boolean isShareTypeChanged) {
        // Texts come from the target alone and are set on every call; the share button's enabled
        // state mirrors mIsShareBtnEnable, so the share flow calls this after each change of that
        // flag.
        mHeaderBar.setTitle(ShareUtils.getTitleText(mShareTarget));
        mShareTextView.setText(ShareUtils.getExportText(mShareTarget));
        mShareTextView.setEnabled(mIsShareBtnEnable);

        // INVISIBLE keeps the checkbox's space in the layout, unlike the GONE used for the cover
        // entry below.
        mUploadToServerCheckBox.setVisibility(ShareUtils.hasUploadToInstaServerCheckBox(mShareTarget, mShareType, mLocalWork.getUrl())
                ? View.VISIBLE : View.INVISIBLE);
        mUploadToServerCheckBox.setText(ShareUtils.getUploadToInstaServerText(mShareTarget));

        // The cover entry also depends on the checkbox state, which is why the checkbox listener
        // refreshes the UI.
        mCoverTextView.setVisibility(ShareUtils.showCustomizedCoverEntry(mShareTarget, mShareType, mLocalWork.getUrl(), mUploadToServerCheckBox.isChecked()) ? View.VISIBLE : View.GONE);

        if (mFragment != null) {
            // 刷新 ui 上关于 player 的按键
            mPlayPause.setImageResource(mFragment.isPlaying() ? R.mipmap.btn_player_pause : R.mipmap.btn_player_play);
        }

        // Order matters: switchPreviewFragment sets the ratio label's visibility, which
        // switchUploads then reads to decide whether the tip row is shown.
        if (isShareTypeChanged) {
            switchPreviewFragment();
            switchUploads();
        }
        // Extras always follow, since their list depends on the checkbox as well as the share
        // type; the flag tells switchExtras to reset the extra tab to its first entry.
        switchExtras(isShareTypeChanged);
    }

    /**
     * 当预览控件状态改变时，更新UI
     */
    private void updateCheckboxUI() {
        // The parameters read the preview's field of view, distance and gesture state, so nothing
        // is computed before a source has loaded.
        if (mFragment == null || mFragment.isSourceNull() || mFragment.isLoadingSource()) {
            return;
        }
        sLogger.d("updateCheckboxUI");
        // A throwaway original item is built from the current parameters only to get the file name
        // hash; the real share items are built on the share button click.
        ShareParams shareParams = buildShareParams();
        ShareItemSingleOriginal shareItemSingleOriginal = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
        String fileKey = ImageFetcher.getInstance().getFileKey(shareParams.mSourcePath);
        mFileNameMd5 = ShareUtils.getFileNameMd5(mShareType, shareItemSingleOriginal, fileKey);

        // setChecked below calls the listener only when the state really changes, so the flag is
        // cleared just in that case; the listener then skips saving the programmatic value as the
        // user's preference and sets the flag back.
        if (mUploadToServerCheckBox.isChecked() != ShareUtils.getCheckBoxDefaultState(mShareTarget, mShareType, mLocalWork.getUrl(), mFileNameMd5)) {
            mIsUserChangeCheckboxState = false;
        }
        mUploadToServerCheckBox.setChecked(ShareUtils.getCheckBoxDefaultState(mShareTarget, mShareType, mLocalWork.getUrl(), mFileNameMd5));
    }

    private void switchPreviewFragment() {
        sLogger.d("share edit switchPreviewFragment: mShareType: " + mShareType);
        // Each share type has its own preview fragment and starting ratio, and the ratio label is
        // shown only where the user may change it. A type outside these cases keeps the old
        // mFragment and puts it in the container again.
        switch (mShareType) {
            case TEMPLATE_ANIMATION:
                Bundle args = new Bundle();
                // The template preview starts from the template currently selected in the adapter.
                args.putSerializable("share_template_animation_animation_states", TemplateAnimation.getAnimationStates(TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)));
                args.putSerializable("share_template_animation_interpolaters", TemplateAnimation.getInterpolators(TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)));
                mFragment = buildFragment(new TemplateAnimationFragment(), args);
                setPreviewRatio(1, 1);
                mRatioTextView.setVisibility(View.VISIBLE);
                break;
            case NORMAL:
                mFragment = buildFragment(new PlayerFragment(), new Bundle());
                mRatioTextView.setVisibility(View.GONE);
                break;
            case PANORAMA360:
                // PANORAMA360 uses a 2:1 panorama preview for the local target and a 4:3 wide
                // angle preview for any other target.
                if (mShareTarget instanceof ShareTarget_Local) {
                    mFragment = buildFragment(new PanoramaFragment(), new Bundle());
                    setPreviewRatio(2, 1);
                    mRatioTextView.setVisibility(View.GONE);
                } else {
                    mFragment = buildFragment(new WideAngleFragment(), new Bundle());
                    setPreviewRatio(4, 3);
                    mRatioTextView.setVisibility(View.GONE);
                }
                break;
            case LITTLE_STAR:
                mFragment = buildFragment(new LittleStarFragment(), new Bundle());
                setPreviewRatio(1, 1);
                // Instagram keeps little star at 1:1 with the ratio label hidden; other targets
                // may cycle the ratio.
                if (mShareTarget instanceof ShareTarget_Instagram) {
                    mRatioTextView.setVisibility(View.GONE);
                } else {
                    mRatioTextView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        // Cover and play controls stay off until the new fragment reports that loading finished,
        // through the listener set in buildFragment.
        mCoverTextView.setEnabled(false);
        mPlayPause.setVisibility(View.GONE);
        // commitNow swaps the fragment synchronously, so buildShareParams, which finds the preview
        // by container id, sees the new one straight away.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.share_edit_fragment_container, mFragment)
                .commitNow();
    }

    /**
     * Wires a new preview to this screen: once ready it plays the shared file, and when loading
     * ends the controls are enabled and the UI and checkbox are refreshed. The parameter is final
     * so the listeners can reach it.
     */
    private BasicPreviewFragment buildFragment(final BasicPreviewFragment fragment, Bundle args) {
        fragment.setArguments(args);
        fragment.setBasicPreviewFragmentReadyListener(new BasicPreviewFragment.IBasicPreviewFragmentReadyListener() {
            @Override
            public void onFragmentReady() {
                fragment.playSource(mLocalWork.getUrl(), !mLocalWork.isInUnPanoFolder());
            }
        });
        fragment.setBasicPreviewFragmentListener(new BasicPreviewFragment.IBasicPreviewFragmentListener() {
            @Override
            public void onSourceLoadStatusChanged() {
                // Only the end of loading matters; a status change while loading does nothing.
                if (!fragment.isLoadingSource()) {
                    // The callback may come from another thread, so the view changes are posted to
                    // the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCoverTextView.setEnabled(true);
                            // Play and pause are offered for videos only.
                            mPlayPause.setVisibility(mLocalWork.isPhoto() ? View.GONE : View.VISIBLE);
                            updateUI(false);
                            updateCheckboxUI();
                        }
                    });
                }
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onVideoProgressChanged(long currentTime, long duration) {
            }

            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onVideoPaused() {
            }

            @Override
            public void onVideoStopped() {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int i, int i1) {
                // The watermark is switched on again each time the render surface changes size,
                // when ShareUtils says this share type and file need it.
                if (ShareUtils.isNeedWatermark(mShareType, mLocalWork.getUrl())) {
                    fragment.setWatermarkEnabled(true, true);
                }
            }
        });
        return fragment;
    }

    private void switchUploads() {
        // NORMAL shares the file as it is, so the tip row and description line are hidden; every
        // other type shows its tip, description text and extra hint.
        if (mShareType == ShareType.NORMAL) {
            mTipWrapperLinearLayout.setVisibility(View.GONE);
            mDescriptionTextView.setVisibility(View.GONE);
        } else {
            String tip = StrKit.getString(ShareUtils.getTipResId(mShareType));
            // An empty tip is made INVISIBLE, so it keeps its space while the ratio label is still
            // shown.
            if (tip == null || tip.equals("")) {
                mTipTextView.setVisibility(View.INVISIBLE);
            } else {
                mTipTextView.setText(tip);
                mTipTextView.setVisibility(View.VISIBLE);
            }
            // The tip row goes away only when neither the tip nor the ratio label has anything to
            // show; for example little star on Instagram with no tip hides the whole row.
            if (mTipTextView.getVisibility() == View.INVISIBLE && mRatioTextView.getVisibility() == View.GONE) {
                mTipWrapperLinearLayout.setVisibility(View.GONE);
            } else {
                mTipWrapperLinearLayout.setVisibility(View.VISIBLE);
            }

            mDescriptionTextView.setText(StrKit.getString(ShareUtils.getDescriptionResId(mShareTarget, mShareType, mLocalWork.getUrl())));
            // -1 means no hint resource exists, in which case the previous hint stays.
            if (ShareUtils.getExtraParamShareHint() != -1) {
                mExtraDescriptionEditText.setHint(getString(ShareUtils.getExtraParamShareHint()));
            }
            // Rebuilt from the intent on each call so the tag prefix comes back while the rest of
            // the description is replaced.
            String shareTag = TextUtils.isEmpty(getIntent().getStringExtra("share_tag")) ? "" : "#" + getIntent().getStringExtra("share_tag");
            if (ShareUtils.getExtraParamShareTextResourceId(mShareTarget, mShareType, mLocalWork.getUrl()) != -1) {
                // The preset tag from the intent, then a preset text resource, replace whatever is in
                // the description. Without a resource only the tag stays, so typed text is lost on
                // every share type change. The cursor goes to the end.
                mExtraDescriptionEditText.setText((shareTag.isEmpty() ? "" : shareTag + " ") + getString(ShareUtils.getExtraParamShareTextResourceId(mShareTarget, mShareType, mLocalWork.getUrl())));
            } else {
                mExtraDescriptionEditText.setText(shareTag);
            }
            mExtraDescriptionEditText.setSelection(mExtraDescriptionEditText.getText().length());
        }
    }


    private void switchExtras(boolean isShareTypeChanged) {
        // The extra list is rebuilt on every updateUI call; once the tab view has data, that same
        // list is cleared and refilled rather than replaced.
        mShareExtraParamTypeList = ShareUtils.getExtraParamList(mShareTarget, mShareType, mLocalWork.getUrl(), mUploadToServerCheckBox.isChecked());
        if (mExtraParamTabView.getData() == null) {
            mExtraParamTabView.setData(ShareUtils.getExtraParamDatas(mShareExtraParamTypeList), R.layout.recyclerview_item_share_edit_extra_param);
        } else {
            mExtraParamTabView.getData().clear();
            mExtraParamTabView.getData().addAll(ShareUtils.getExtraParamDatas(mShareExtraParamTypeList));
            mExtraParamTabView.notifyDataSetChanged();
        }

        // Selection rules: none when the list is empty, the first entry after a share type change,
        // otherwise the previous entry if still offered. With a list of DESCRIPTION then SHARE_TO
        // and SHARE_TO chosen, a checkbox change keeps SHARE_TO at position 1; if SHARE_TO drops
        // out, DESCRIPTION at position 0 is chosen.
        if (mShareExtraParamTypeList.size() == 0) {
            mShareExtraParamType = null;
        } else if (isShareTypeChanged) {
            mShareExtraParamType = mShareExtraParamTypeList.get(0);
            mExtraParamTabView.setPosition(0);
        } else {
            if (mShareExtraParamType != null && mShareExtraParamTypeList.contains(mShareExtraParamType)) {
                mExtraParamTabView.setPosition(mShareExtraParamTypeList.indexOf(mShareExtraParamType));
            } else {
                mShareExtraParamType = mShareExtraParamTypeList.get(0);
                mExtraParamTabView.setPosition(0);
            }
        }

        sLogger.d("share edit mExtraParamType: " + mShareExtraParamType);
        // Each extra type shows exactly one of the extra views, and the add topic button goes with
        // the description field.
        if (mShareExtraParamType == null) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);
        } else if (mShareExtraParamType == ShareExtraParam.TEMPLATE_ANIMATION) {
            mTemplateAnimationRecyclerView.setVisibility(View.VISIBLE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);
        } else if (mShareExtraParamType == ShareExtraParam.DESCRIPTION) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.VISIBLE);
            mTvAddTopic.setVisibility(View.VISIBLE);
        } else if (mShareExtraParamType == ShareExtraParam.SHARE_TO) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.VISIBLE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);
            // The label shows the Facebook audience from mInfo, in the same format as
            // updateAccessibilityUI.
            if (mShareTarget instanceof ShareTarget_Facebook) {
                if (mInfo.getShareTo() == 0) {
                    mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_timeline) + ": " + mInfo.getTimeLine().getPrivacyName());
                } else if (mInfo.getShareTo() == 2) {
                    mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_pages) + ": " + mInfo.getPage().getName());
                } else if (mInfo.getShareTo() == 1) {
                    mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_groups) + ": " + mInfo.getGroup().getName());
                }
            } else if (mShareTarget instanceof ShareTarget_Weibo) {
                // Weibo visibility comes from the stored value: 0, also the default, shows public,
                // any other value private.
                int visible = AppValue.getAsInt("share_weibo_status_visible", 0);
                if (visible == 0) {
                    mExtraAccessibilityTitleTextView.setText(getString(R.string.privacy_world));
                } else {
                    mExtraAccessibilityTitleTextView.setText(getString(R.string.privacy_self));
                }
            }
        }
    }

    private void setPreviewRatio(int ratioW, int ratioH) {
        // The ratio is copied into the cover settings of the current type when one exists; for
        // PANORAMA360 the stored cover ratio is left unchanged.
        if (mShareType != ShareType.PANORAMA360) {
            ShareCoverParams coverParams = mShareCoverParamsMap.get(mShareType);
            if (coverParams != null) {
                coverParams.mRatioWidth = ratioW;
                coverParams.mRatioHeight = ratioH;
                mShareCoverParamsMap.put(mShareType, coverParams);
            }
        }

        mRatioWidth = ratioW;
        mRatioHeight = ratioH;
        mRatioTextView.setText(mRatioWidth + ":" + mRatioHeight);

        // The player is fitted inside the container at the new ratio. With a 1080 by 800
        // container, 16:9 gives 1080 / 16 = 67 in integer division, 67 * 9 = 603, not above 800,
        // so the player is 1080 wide and 9 * 1080 / 16 = 607 high; 9:16 gives 120 * 16 = 1920,
        // above 800, so it is 9 * 800 / 16 = 450 wide and 800 high.
        int parentW = mPlayerContainer.getMeasuredWidth();
        int parentH = mPlayerContainer.getMeasuredHeight();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPlayer.getLayoutParams();
        if (parentW / mRatioWidth * mRatioHeight > parentH) {
            layoutParams.width = (mRatioWidth * parentH) / mRatioHeight;
            layoutParams.height = parentH;
        } else {
            layoutParams.width = parentW;
            layoutParams.height = (mRatioHeight * parentW) / mRatioWidth;
        }
        mPlayer.setLayoutParams(layoutParams);
    }

    /**
     * False while a share attempt is in progress; updateUI copies it onto the share button. Each
     * path that stops an attempt sets it back to true and refreshes the UI, while the path that
     * reaches the export screen leaves it false.
     */
    private boolean mIsShareBtnEnable = true;

    @OnClick(R.id.share_edit_share)
    public void onShareButtonClick(View view) {

        // The button is disabled first so a second tap cannot start another attempt while dialogs
        // or the cache check are pending.
        mIsShareBtnEnable = false;

        KeyboardUtils.hideKeyboard(this);

        // Parameters and items are built from the current preview before any check, because the
        // checks and every later step read mShareParams.
        mShareParams = buildShareParams();
        buildShareItems(mShareParams);
        updateUI(false);

        // 校验如果弹toast的条件，不能流入到下面的流程中
        if (ShareUtils.isShareNeedNetwork(mShareTarget, mShareParams, mShareType) && !Utils.isNetWorkAvailable(this)) {
            // The checks stop at the first failure, in this order: no network while the share
            // needs it; mobile data for a non-photo output while the one-time dialog is still
            // enabled; an empty description the target does not allow; then the upload and login
            // checks.
            toast(getString(R.string.network_error));
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        } else if (ShareUtils.isShareNeedNetwork(mShareTarget, mShareParams, mShareType) && !Utils.isWifiNetWorkAvailable() && !ShareUtils.isOutputAsPhoto(mShareType, mLocalWork.getUrl())
                && AirApplication.getInstance().isShowShare4GDialog()) {
            // The dialog runs the remaining checks itself on confirm, so this attempt ends here
            // for now.
            show4GDialog();
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        } else if (!ShareUtils.isEnableEmpty(mShareTarget, mShareType, mExtraDescriptionEditText.getText().toString())) {
            // The description check is rerun from the mobile data dialog, because that path skips
            // this branch.
            showToastBelowHeadbar(new AirToast().setInfoText(R.string.share_desc));
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        } else if (mShareParams.mUploadToInstaServer) {
            // 需要勾选了发布到服务器复选框才还能进行下一步的分享操作。
            if (!ShareUtils.isEnableUncheckUploadToServer(mShareTarget, mShareType, mLocalWork.getUrl()) && !mUploadToServerCheckBox.isChecked()) {
                // The message names the target, the label of the selected share type tab and the
                // community post text.
                toast(getString(R.string.share_need_upload_tip,
                        mShareTarget.getName(),
                        mShareTypeTabView.getData().get(mShareTypeTabView.getPosition()),
                        getString(R.string.post_to_insta_community)));
                mIsShareBtnEnable = true;
                updateUI(false);
                return;
                // 没有登陆，且要分享到 insta 服务器
            } else if (LoginUser.getInstance() == null && mShareTarget instanceof ShareTarget_InstaCommunity) {
                // Sharing to the community needs an account, so sign-in opens and the attempt
                // ends; the user taps share again afterwards.
                Intent intent = new Intent(this, AccountSigninIndexActivity.class);
                startActivity(intent);
                mIsShareBtnEnable = true;
                updateUI(false);
                // 开着勾选都弹登录的情况下，要弹没有登录的提示
            } else if (LoginUser.getInstance() == null && !AppValue.getAsBoolean("HIDE_LOGIN_DIALOG")) {
                // Other targets may still share without an account; the button stays disabled
                // until the dialog is answered.
                showLoginDialog();
                // 其他情况下，只要过了被校验的情况，就可以进程下面的流程
            } else {
                // Logged in, or the login reminder turned off: the service agreement check comes
                // next and leads on to checkCache.
                checkServiceAgreement();
            }
        } else {
            // Without an upload to the community the login and agreement checks are skipped.
            checkCache();
        }
    }

    /**
     * Confirming turns the dialog off through AirApplication's flag and then runs the same checks
     * onShareButtonClick runs after its network checks. Cancelling does nothing more, since the
     * share button was already enabled again before the dialog opened.
     */
    private void show4GDialog() {
        AirConfirmDialog dialog = new AirConfirmDialog();
        dialog.setIcon(R.mipmap.all_ic_problem)
                .setTitle(R.string.non_wifi)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // hide 4g dialog
                        AirApplication.getInstance().setShowShare4GDialog(false);
                        if (!ShareUtils.isEnableEmpty(mShareTarget, mShareType, mExtraDescriptionEditText.getText().toString())) {
                            showToastBelowHeadbar(new AirToast().setInfoText(R.string.share_desc));
                            mIsShareBtnEnable = true;
                            updateUI(false);
                            return;
                        }
                        if (mShareParams.mUploadToInstaServer) {
                            // 需要勾选了发布到服务器复选框才还能进行下一步的分享操作。
                            if (!ShareUtils.isEnableUncheckUploadToServer(mShareTarget, mShareType, mLocalWork.getUrl()) && !mUploadToServerCheckBox.isChecked()) {
                                toast(getString(R.string.share_need_upload_tip,
                                        mShareTarget.getName(),
                                        mShareTypeTabView.getData().get(mShareTypeTabView.getPosition()),
                                        getString(R.string.post_to_insta_community)));
                                mIsShareBtnEnable = true;
                                updateUI(false);
                                // 没有登陆，且要分享到 insta 服务器
                            } else if (LoginUser.getInstance() == null && mShareTarget instanceof ShareTarget_InstaCommunity) {
                                Intent intent = new Intent(ShareEditActivity.this, AccountSigninIndexActivity.class);
                                startActivity(intent);
                                mIsShareBtnEnable = true;
                                updateUI(false);
                                // 开着勾选都弹登录的情况下，要弹没有登录的提示
                            } else if (LoginUser.getInstance() == null && !AppValue.getAsBoolean("HIDE_LOGIN_DIALOG")) {
                                showLoginDialog();
                                // 其他情况下，只要过了被校验的情况，就可以进程下面的流程
                            } else {
                                checkServiceAgreement();
                            }
                        } else {
                            checkCache();
                        }
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_4G_CHECK);
    }

    /**
     * Confirming finishes the screen; cancelling keeps the user here.
     */
    private void showExitDialog() {
        AirConfirmDialog exitDialog = new AirConfirmDialog();
        exitDialog.setIcon(R.mipmap.all_ic_problem)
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
     * Shown when an upload is set up but no user is logged in. Confirm opens sign-in and ends the
     * attempt; cancel stores the dialog's do-not-remind checkbox under HIDE_LOGIN_DIALOG, which
     * onShareButtonClick reads, and shares without login through checkServiceAgreement. Back and
     * close end the attempt.
     */
    protected void showLoginDialog() {

        ARVAnalytics.count(this, AnalyticsEvent.SHARE_CLICK_SHARE_PLATFORM_WITHOUT_LOGIN);

        // Kept in a field because the cancel handler reads the dialog's checkbox.
        mLoginDialog = showInstaLoginDialog(
                mUploadToServerCheckBox.isChecked(),
                mUploadToServerCheckBox.getText().toString(),
                mShareTarget.getName(),
                new AirConfirmDialog.AirConfirmDialogButtonClickListener() {

                    @Override
                    public void onConfirmClicked() {
                        startActivity(new Intent(ShareEditActivity.this, AccountSigninIndexActivity.class));

                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }

                    @Override
                    public void onCancelClicked() {
                        AppValue.setAsBoolean("HIDE_LOGIN_DIALOG", mLoginDialog.isCheckBoxChecked());
                        checkServiceAgreement();

                        if (mLoginDialog.isCheckBoxChecked()){
                            ARVAnalytics.count(ShareEditActivity.this,AnalyticsEvent.SHARE_SHARE_WITHOUT_LOGIN_DISABLE_REMIND);
                        }

                        ARVAnalytics.count(ShareEditActivity.this,AnalyticsEvent.SHARE_SHARE_WITHOUT_LOGIN);
                    }
                });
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
     * The cached agreement is a JSON object with url and description objects, each holding a
     * service_agreement and a service_agreement_en entry, plus refresh_code and timestamp. With
     * nothing cached the agreement step is skipped.
     */
    private void checkServiceAgreement() {
        String serviceAgreementCache = AppValue.get("SERVICE_AGREEMENT");
        int serviceAgreementVersion = AppValue.getAsInt("SERVICE_AGREEMENT_CONFIRM_CODE", 0);
        if (serviceAgreementCache == null || serviceAgreementCache.equals("")) {
            checkCache();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(serviceAgreementCache);

                String url;
                String description;
                JSONObject jUrl = jsonObject.getJSONObject("url");
                JSONObject jDescription = jsonObject.getJSONObject("description");
                // The current language selects the entries without the _en suffix; any other
                // language reads the _en ones.
                if (AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587")) {
                    url = jUrl.getString("service_agreement");
                    description = jDescription.getString("service_agreement");
                } else {
                    url = jUrl.getString("service_agreement_en");
                    description = jDescription.getString("service_agreement_en");
                }
                int refresh_code = jsonObject.getInt("refresh_code");
                long timestamp = jsonObject.getLong("timestamp");
                // The dialog appears only when the cached refresh_code is newer than the last
                // confirmed one, default 0: a stored 3 against code 4 shows it, a stored 4 goes
                // straight to checkCache.
                if (serviceAgreementVersion < refresh_code) {
                    sLogger.d("loginDialog", "agree service agreement");
                    // 显示service agreement dialog
                    showServiceAgreementDialog(url, description, refresh_code, timestamp);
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
     * Confirm records the agreement and continues the share; cancel, back and close end the
     * attempt. The link opens the agreement page in WebPageActivity.
     */
    private void showServiceAgreementDialog(final String url, String description, final int serviceAgreementVersion, final long timestamp) {
        AirConfirmDialog dialog = new AirConfirmDialog();
        dialog.setIcon(R.mipmap.all_ic_problem)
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
                        // Stored first, so the dialog is not shown again for this refresh code
                        // even if the request below fails.
                        AppValue.setAsInt("SERVICE_AGREEMENT_CONFIRM_CODE", serviceAgreementVersion);
                        // The camera serial is sent only when the camera is ready; otherwise an
                        // empty serial goes with the timestamp.
                        String deviceSn = "";
                        if (AirCamera.getInstance().isReady()) {
                            deviceSn = AirCamera.getInstance().getCameraInfo().mSerial;
                        }
                        // The request result is only logged; the share goes on through checkCache
                        // without waiting for it.
                        UpgradeApi.recordServiceAgreement(deviceSn, timestamp).subscribe(new InstaApiSubscriber<RecordServiceAgreementData>() {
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
     * 发布到facebook，设置权限等。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToTimeLine(TimeLine timeLine) {
        // Called by EventBus on the main thread. Each of the three subscribers sets its shareTo
        // code, keeps only the matching choice, saves the whole info as JSON under
        // FB_SHARE_ACCESSIBILITY for the next visit and refreshes the label. They use mInfo
        // directly, which only a Facebook target creates.
        mInfo.setShareTo(0);
        mInfo.setTimeLine(timeLine);
        mInfo.setPage(null);
        mInfo.setGroup(null);
        AppValue.set("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToPages(Page page) {
        mInfo.setShareTo(2);
        mInfo.setPage(page);
        mInfo.setTimeLine(null);
        mInfo.setGroup(null);
        AppValue.set("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToGroups(Group group) {
        mInfo.setShareTo(1);
        mInfo.setGroup(group);
        mInfo.setPage(null);
        mInfo.setTimeLine(null);
        AppValue.set("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    /**
     * Same label as the SHARE_TO branch of switchExtras; a shareTo code other than 0, 1 or 2
     * leaves the label as it is.
     */
    public void updateAccessibilityUI() {
        if (mInfo != null) {
            if (mInfo.getShareTo() == 0) {
                mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_timeline) + ": " + mInfo.getTimeLine().getPrivacyName());
            } else if (mInfo.getShareTo() == 2) {
                mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_pages) + ": " + mInfo.getPage().getName());
            } else if (mInfo.getShareTo() == 1) {
                mExtraAccessibilityTitleTextView.setText(StrKit.getString(R.string.share_to_groups) + ": " + mInfo.getGroup().getName());
            }
        }
    }

    /**
     * Tells the checkbox listener whether a change came from the user; updateCheckboxUI clears it
     * just before a programmatic change and the listener sets it back.
     */
    private boolean mIsUserChangeCheckboxState = true;
    /**
     * The open login dialog, kept so its cancel handler can read the do-not-remind checkbox.
     */
    private AirConfirmDialog mLoginDialog;

    /**
     * Checks the cache for the original share item off the main thread, then on the main thread
     * either starts the export screen or reports low storage and ends the attempt.
     */
    private class CheckCacheTask extends AsyncTask<ShareItem, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(ShareItem... params) {
            // params[0] is the original item passed by checkCache; its target path is the file
            // looked for in the cache.
            String targetPath = params[0].mTargetPath;
            File cacheMainFolder = new File(ShareUtils.getExportCachePath(mShareType, mShareParams.mSourcePath));
            // 原始待分享文件已缓存时只清理子文件夹，否则清理整个缓存文件夹并检查剩余空间
            if (new File(targetPath).exists()) {
                sLogger.d("cache existed: " + targetPath + ", clear sub folders in "  + cacheMainFolder.getAbsolutePath());
                if (cacheMainFolder.exists() && cacheMainFolder.isDirectory()) {
                    File[] cacheThumbnailFolders = cacheMainFolder.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.isDirectory();
                        }
                    });
                    // Only the direct subfolders are deleted; files at the top of the cache
                    // folder, the cached original included, stay.
                    for (File cacheThumbnailFolder : cacheThumbnailFolders) {
                        SystemUtils.fullDelete(cacheThumbnailFolder);
                    }
                }
                // A cached original needs no space check.
                return true;
            } else {
                sLogger.d("cache not existed: " + targetPath + ", clear folder " + cacheMainFolder.getAbsolutePath());
                if (cacheMainFolder.exists() && cacheMainFolder.isDirectory()) {
                    SystemUtils.fullDelete(cacheMainFolder);
                }
                // Otherwise the space left after the estimated export must be at least 20 MB: 500
                // MB available with a 470 MB estimate leaves 30 and passes, while a 490 MB
                // estimate leaves 10 and fails.
                long freeSpace = SystemUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath()) - params[0].mEstimatedSize;
                return SystemUtils.convertStorageUnit(freeSpace, SystemUtils.StorageUnit.MB) >= 20;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so the UI can be changed directly.
            if (result) {
                startShareExportActivity();
            } else {
                toast(AirApplication.getInstance().getString(R.string.memory_not_enough));
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        }
    }

    /**
     * Entry point of the last step of the share flow. It needs mShareParams.mShareItems to contain
     * a ShareItemSingleOriginal, which buildShareItems adds for every share type.
     */
    private void checkCache() {
        CheckCacheTask checkCacheTask = new CheckCacheTask();
        ShareItem shareItemOrigin = ShareUtils.getShareItem(ShareItemSingleOriginal.class, mShareParams.mShareItems);

        // A new task is created on each call, as an AsyncTask instance can only be executed once.
        checkCacheTask.execute(shareItemOrigin);
    }

    /**
     * Frees the preview's player before the export screen opens; that screen's result comes back
     * as request 1001 and closes this one.
     */
    private void startShareExportActivity() {
        if (mFragment != null) {
            mFragment.destoryPlayerResources();
        }
        Intent intent = new Intent(this, ShareExportActivity.class);
        intent.putExtra("share_type", mShareType);
        intent.putExtra("share_params", mShareParams);
        startActivityForResult(intent, 1001);
        // 统计
        SingleTypeShareParam param = new SingleTypeShareParam();
        // Analytics: a common parameter set for platform, checkbox and description length, and a
        // per-type event for panorama photo, little star photo, template photo, little star video
        // and panorama video; any other combination, NORMAL included, counts no per-type event.
        param.descriptionWordCount = mExtraDescriptionEditText.getText().toString().length();
        param.platform = mShareTarget.getId();
        param.checkboxState = mUploadToServerCheckBox.isChecked();
        MultiTypeShareParam multiParam = new MultiTypeShareParam();
        multiParam.platform = mShareTarget.getId();
        multiParam.checkboxState = mUploadToServerCheckBox.isChecked();

        if (mLocalWork.isPhoto() && ShareType.PANORAMA360.equals(mShareType)) {
            ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_PAGE_PANO_IMAGE_CLICK_SHARE_BTN, param.toMap());
            multiParam.shareType = "pano_image";
            ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_PAGE_PHOTO_SHARE_TYPE_CLICK_SHARE_BTN, multiParam.toMap());
        } else if (mLocalWork.isPhoto() && ShareType.LITTLE_STAR.equals(mShareType)) {
            ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_PAGE_LITTLE_PLANET_PHOTO_CLICK_SHARE_BTN, param.toMap());
            multiParam.shareType = "little_star_image";
            ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_PAGE_PHOTO_SHARE_TYPE_CLICK_SHARE_BTN, multiParam.toMap());
        } else if (mLocalWork.isPhoto() && ShareType.TEMPLATE_ANIMATION.equals(mShareType)) {
            TemplateAnimationParam templateAnimationParam = new TemplateAnimationParam();
            templateAnimationParam.descriptionWordCount = mExtraDescriptionEditText.getText().toString().length();
            templateAnimationParam.platform = mShareTarget.getId();
            // The template name comes from the adapter's selected position.
            templateAnimationParam.animationType = TemplateAnimation.getTemplateAnimationType(mTemplateAnimationAdapter.getSelectPosition()).name();
            templateAnimationParam.checkboxState = mUploadToServerCheckBox.isChecked();
            templateAnimationParam.ratio = mRatioWidth + ":" + mRatioHeight;
            multiParam.shareType = "template_animation";
            ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_PAGE_TEMPLATE_ANIMATION_CLICK_SHARE_BTN, templateAnimationParam.toMap());
            ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_PAGE_PHOTO_SHARE_TYPE_CLICK_SHARE_BTN, multiParam.toMap());
        } else if (mLocalWork.isVideo() && ShareType.LITTLE_STAR.equals(mShareType)) {
            ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_PAGE_CAPTURED_VIDEO_CLICK_SHARE_BTN, param.toMap());
            multiParam.shareType = "wideangle_video";
            ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_PAGE_VIDEO_SHARE_TYPE_CLICK_SHAR_EBTN, multiParam.toMap());
        } else if (mLocalWork.isVideo() && ShareType.PANORAMA360.equals(mShareType)) {
            ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_PAGE_PANO_VIDEO_CLICK_SHARE_BTN, param.toMap());
            multiParam.shareType = "pano_video";
            ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_PAGE_VIDEO_SHARE_TYPE_CLICK_SHAR_EBTN, multiParam.toMap());
        }

        // The daily selection event is counted only when the upload checkbox is shown for this
        // target and type.
        if (ShareUtils.hasUploadToInstaServerCheckBox(mShareTarget, mShareType, mLocalWork.getUrl())) {
            SelectDailyParam dailyParam = new SelectDailyParam();
            dailyParam.platform = mShareTarget.getId();
            dailyParam.isUploadChecked = mUploadToServerCheckBox.isChecked();
            ARVAnalytics.count(ShareEditActivity.this, AnalyticsEvent.SHARE_PAGE_SELECT_DAILY, dailyParam.toMap());
        }
    }

    /**
     * 从预览引擎中获取生成份分享参数信息的来源参数，获取 {@link ShareParams}
     */
    private ShareParams buildShareParams() {
        // The preview is looked up in the container rather than through mFragment; after commitNow
        // both are the same fragment.
        BasicPreviewFragment fragment = (BasicPreviewFragment) getSupportFragmentManager().findFragmentById(R.id.share_edit_fragment_container);

        GestureController controller;
        ShareParams params = new ShareParams();
        // Each attempt starts at the first step with both indexes at 0.
        params.mShareStep = ShareParams.ShareStep.TO_REQUEST_UPLOAD_KEY;
        params.mExportIndex = 0;
        params.mUploadIndex = 0;

        params.mSourcePath = mLocalWork.getUrl();
        params.mRatioWidth = mRatioWidth;
        params.mRatioHeight = mRatioHeight;

        params.mFov = fragment.getFov();
        params.mDistance = fragment.getDistance();
        controller = fragment.getGestureController();
        // Without a gesture controller the matrix and quaternion stay unset.
        if (controller != null) {
            params.mExtraMatrix = controller.getTraceMatrix();
            params.mQuaternion = controller.getHolderQuaternion();
        }
        params.mUseSeamless = AppValue.getAsBoolean("SETTING_SEAMLESS", true);
        // The template type is set only for TEMPLATE_ANIMATION and is null for every other type.
        params.mTemplateAnimationType = mShareType == ShareType.TEMPLATE_ANIMATION ? TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType) : null;
        params.mUploadToInstaServer = ShareUtils.isUploadToServer(mShareTarget, mShareType, mLocalWork.getUrl(), mUploadToServerCheckBox.isChecked());
        // Null when no cover was chosen for this type in ShareCoverActivity.
        params.mShareCoverParams = mShareCoverParamsMap.get(mShareType);

        // The description text goes in as the title.
        params.mTitle = mExtraDescriptionEditText.getText().toString();
        params.mIsPublic = ShareUtils.isPublic(mShareTarget, mShareType, params.mSourcePath, mUploadToServerCheckBox.isChecked());

        if (mShareTarget instanceof ShareTarget_Facebook) {
            params.mFbShareInfo = mInfo;
        }

        // For Weibo the stored visibility, 0 when unset, goes in as the publish flag.
        if (mShareTarget instanceof ShareTarget_Weibo) {
            int visibleStatus = AppValue.getAsInt("share_weibo_status_visible", 0);
            params.mWeiboSharePublish = visibleStatus;
        }

        sLogger.d("build share params: " + params);

        return params;
    }

    /**
     * 按分享类型为 {@link ShareParams} 构建分享项
     */
    private void buildShareItems(ShareParams shareParams) {
        // Decides which files the export produces. Index 0 is always the original, which
        // checkCache looks up. NORMAL makes the original alone.
        switch (mShareType) {
            case NORMAL:
                shareParams.mShareItems = new ShareItem[1];
                shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                break;
            // Panorama photos get the original, a cover and two thumbnails; videos add a video
            // frame in third place, making five.
            case PANORAMA360:
                if (mLocalWork.isPhoto()) {
                    shareParams.mShareItems = new ShareItem[4];
                    shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[2] = new ShareItemSingleThumbnailLittleStar(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[3] = new ShareItemSingleThumbnailMagicBall(mShareTarget, mShareType, shareParams);
                } else {
                    shareParams.mShareItems = new ShareItem[5];
                    shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[3] = new ShareItemSingleThumbnailLittleStar(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[4] = new ShareItemSingleThumbnailMagicBall(mShareTarget, mShareType, shareParams);
                }
                break;
            // Little star uses a single 2d thumbnail; videos again add a video frame, making four
            // instead of three.
            case LITTLE_STAR:
                if (mLocalWork.isPhoto()) {
                    shareParams.mShareItems = new ShareItem[3];
                    shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[2] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                } else {
                    shareParams.mShareItems = new ShareItem[4];
                    shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[3] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                }
                break;
            // The template type always yields four items, video frame included, whether the source
            // is a photo or a video.
            case TEMPLATE_ANIMATION:
                shareParams.mShareItems = new ShareItem[4];
                shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                shareParams.mShareItems[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                shareParams.mShareItems[3] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                break;
            // Any other type leaves mShareItems as it was.
            default:
                break;
        }
    }
}
