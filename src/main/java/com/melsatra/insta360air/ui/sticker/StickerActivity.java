/*
 * Hosts a StickerFragment that plays the file named by the "sticker_file_path" extra and lets the
 * user place stickers on it, chosen from a paged grid (mStickerViewPager with StickerAdapter) kept
 * in step with a horizontal tab strip (mTab with TabAdapter). The fragment reports sticker
 * geometry through IStickerFragmentListener; each report is stored in mStickerInfo and used both
 * to place the rotated outline mStickerFrameView and, in StickerTouchZoomListener, as the centre
 * for the drag that resizes and turns the sticker. Save exports a numbered jpg, after which the
 * export callback finishes with result 1004 plus the path, or 1005 on failure; a confirmed
 * back-out returns 1003. initData must run before any click handler, since they all use the
 * fragment and adapters it creates.
 */
package com.melsatra.insta360air.ui.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.analytics.param.ParamUtil;
import com.melsatra.insta360air.analytics.param.player.ClickEixtStickerModeParam;
import com.melsatra.insta360air.analytics.param.player.ClickFinishStickerParam;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.fragment.BasicPreviewFragment;
import com.melsatra.insta360air.ui.fragment.StickerFragment;
import com.melsatra.insta360air.ui.fragment.StickerFragment.StickerInfo;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@LayoutId(R.layout.activity_sticker)
public class StickerActivity extends BaseActivity {

    /**
     * Fragment manager tag under which the quit confirmation dialog is shown.
     */
    private static final String DIALOG_STICKER_QUIT = "dialog_sticker_quit";

    @Bind(R.id.sticker_sticker_frame_view)
    FrameLayout mStickerFrameView;
    @Bind(R.id.sticker_sticker)
    LinearLayout mStickerLayout;
    @Bind(R.id.sticker_sticker_viewpager)
    ViewPager mStickerViewPager;
    @Bind(R.id.sticker_page_indicator)
    LinearLayout mStickerPageIndicator;
    @Bind(R.id.sticker_tab_recyclerview)
    RecyclerView mTab;
    @Bind(R.id.sticker_sticker_zoom_rotation)
    ImageView mStickerZoomRotation;
    @Bind(R.id.sticker_save)
    ImageView mStickerSave;

    /**
     * In each sticker group the first entry is an R.mipmap icon and the rest are R.drawable
     * stickers. Picking item 0 of a group triggers face-based placement of the remaining items
     * instead of placing the icon itself.
     */
    private List<Integer> mStickerHappyLover = Arrays.asList(R.mipmap.sticker_ic_happy_valentize00, R.drawable.sticker_img_happy_valentize01, R.drawable.sticker_img_happy_valentize02, R.drawable.sticker_img_happy_valentize03, R.drawable.sticker_img_happy_valentize04, R.drawable.sticker_img_happy_valentize05, R.drawable.sticker_img_happy_valentize06, R.drawable.sticker_img_happy_valentize07);
    private List<Integer> mStickerLover = Arrays.asList(R.mipmap.sticker_ic_valentize00, R.drawable.sticker_img_valentize01, R.drawable.sticker_img_valentize02, R.drawable.sticker_img_valentize03, R.drawable.sticker_img_valentize04, R.drawable.sticker_img_valentize05, R.drawable.sticker_img_valentize06, R.drawable.sticker_img_valentize07);
    private List<Integer> mStickerActive = Arrays.asList(R.mipmap.sticker_ic_active00, R.drawable.sticker_img_active01, R.drawable.sticker_img_active02, R.drawable.sticker_img_active03, R.drawable.sticker_img_active04, R.drawable.sticker_img_active05, R.drawable.sticker_img_active06, R.drawable.sticker_img_active07, R.drawable.sticker_img_active08, R.drawable.sticker_img_active09, R.drawable.sticker_img_active10, R.drawable.sticker_img_active11, R.drawable.sticker_img_active12, R.drawable.sticker_img_active13, R.drawable.sticker_img_active14, R.drawable.sticker_img_active15);
    private List<Integer> mStickerBear = Arrays.asList(R.mipmap.sticker_ic_bear00, R.drawable.sticker_img_bear01, R.drawable.sticker_img_bear02, R.drawable.sticker_img_bear03, R.drawable.sticker_img_bear04, R.drawable.sticker_img_bear05, R.drawable.sticker_img_bear06, R.drawable.sticker_img_bear07, R.drawable.sticker_img_bear08);
    private List<Integer> mStickerCat = Arrays.asList(R.mipmap.sticker_ic_cat00, R.drawable.sticker_img_cat01, R.drawable.sticker_img_cat02, R.drawable.sticker_img_cat03, R.drawable.sticker_img_cat04, R.drawable.sticker_img_cat05, R.drawable.sticker_img_cat06, R.drawable.sticker_img_cat07, R.drawable.sticker_img_cat08, R.drawable.sticker_img_cat09, R.drawable.sticker_img_cat10, R.drawable.sticker_img_cat11, R.drawable.sticker_img_cat12, R.drawable.sticker_img_cat13, R.drawable.sticker_img_cat14, R.drawable.sticker_img_cat15, R.drawable.sticker_img_cat16);
    private List<Integer> mStickerDog = Arrays.asList(R.mipmap.sticker_ic_doge00, R.drawable.sticker_img_doge01, R.drawable.sticker_img_doge02, R.drawable.sticker_img_doge03, R.drawable.sticker_img_doge04, R.drawable.sticker_img_doge05, R.drawable.sticker_img_doge06);
    private List<Integer> mStickerEgg = Arrays.asList(R.mipmap.sticker_ic_egg00, R.drawable.sticker_img_egg01, R.drawable.sticker_img_egg02, R.drawable.sticker_img_egg03, R.drawable.sticker_img_egg04, R.drawable.sticker_img_egg05, R.drawable.sticker_img_egg06, R.drawable.sticker_img_egg07, R.drawable.sticker_img_egg08, R.drawable.sticker_img_egg09);
    private List<Integer> mStickerEmoji = Arrays.asList(R.mipmap.sticker_ic_emoji00, R.drawable.sticker_img_emoji01, R.drawable.sticker_img_emoji02, R.drawable.sticker_img_emoji03, R.drawable.sticker_img_emoji04, R.drawable.sticker_img_emoji05, R.drawable.sticker_img_emoji06, R.drawable.sticker_img_emoji07, R.drawable.sticker_img_emoji08, R.drawable.sticker_img_emoji09, R.drawable.sticker_img_emoji10, R.drawable.sticker_img_emoji11, R.drawable.sticker_img_emoji12, R.drawable.sticker_img_emoji13, R.drawable.sticker_img_emoji14, R.drawable.sticker_img_emoji15, R.drawable.sticker_img_emoji16, R.drawable.sticker_img_emoji17, R.drawable.sticker_img_emoji18, R.drawable.sticker_img_emoji19, R.drawable.sticker_img_emoji20, R.drawable.sticker_img_emoji21, R.drawable.sticker_img_emoji22, R.drawable.sticker_img_emoji23, R.drawable.sticker_img_emoji24, R.drawable.sticker_img_emoji25, R.drawable.sticker_img_emoji26, R.drawable.sticker_img_emoji27, R.drawable.sticker_img_emoji28, R.drawable.sticker_img_emoji29, R.drawable.sticker_img_emoji30, R.drawable.sticker_img_emoji31, R.drawable.sticker_img_emoji32, R.drawable.sticker_img_emoji33, R.drawable.sticker_img_emoji34, R.drawable.sticker_img_emoji35, R.drawable.sticker_img_emoji36);
    private List<Integer> mStickerMonster = Arrays.asList(R.mipmap.sticker_ic_monster00, R.drawable.sticker_img_monster01, R.drawable.sticker_img_monster02, R.drawable.sticker_img_monster03, R.drawable.sticker_img_monster04, R.drawable.sticker_img_monster05, R.drawable.sticker_img_monster06, R.drawable.sticker_img_monster07, R.drawable.sticker_img_monster08, R.drawable.sticker_img_monster09, R.drawable.sticker_img_monster10, R.drawable.sticker_img_monster11, R.drawable.sticker_img_monster12, R.drawable.sticker_img_monster13, R.drawable.sticker_img_monster14, R.drawable.sticker_img_monster15, R.drawable.sticker_img_monster16);
    private List<Integer> mStickerPop = Arrays.asList(R.mipmap.sticker_ic_pop00, R.drawable.sticker_img_pop01, R.drawable.sticker_img_pop02, R.drawable.sticker_img_pop03, R.drawable.sticker_img_pop04, R.drawable.sticker_img_pop05, R.drawable.sticker_img_pop06, R.drawable.sticker_img_pop07, R.drawable.sticker_img_pop08, R.drawable.sticker_img_pop09, R.drawable.sticker_img_pop10, R.drawable.sticker_img_pop11, R.drawable.sticker_img_pop12, R.drawable.sticker_img_pop13, R.drawable.sticker_img_pop14, R.drawable.sticker_img_pop15, R.drawable.sticker_img_pop16);
    private List<Integer> mStickerRock = Arrays.asList(R.mipmap.sticker_ic_rock00, R.drawable.sticker_img_rock01, R.drawable.sticker_img_rock02, R.drawable.sticker_img_rock03, R.drawable.sticker_img_rock04, R.drawable.sticker_img_rock05, R.drawable.sticker_img_rock06, R.drawable.sticker_img_rock07, R.drawable.sticker_img_rock08, R.drawable.sticker_img_rock09);
    private List<Integer> mStickerVaporwave = Arrays.asList(R.mipmap.sticker_ic_vaporwave00, R.drawable.sticker_img_vaporwave01, R.drawable.sticker_img_vaporwave02, R.drawable.sticker_img_vaporwave03, R.drawable.sticker_img_vaporwave04, R.drawable.sticker_img_vaporwave05, R.drawable.sticker_img_vaporwave06, R.drawable.sticker_img_vaporwave07, R.drawable.sticker_img_vaporwave08, R.drawable.sticker_img_vaporwave09, R.drawable.sticker_img_vaporwave10, R.drawable.sticker_img_vaporwave11, R.drawable.sticker_img_vaporwave12);
    /**
     * Group order here must match mStickerTab, because tab index i and sticker group i refer to
     * the same set. These lists must also be declared above this line; a field initialised later
     * would still be null when this runs.
     */
    private List<List<Integer>> mStickerAll = Arrays.asList(mStickerPop, mStickerMonster, mStickerEmoji, mStickerEgg, mStickerCat, mStickerDog, mStickerVaporwave, mStickerRock, mStickerBear, mStickerActive, mStickerHappyLover, mStickerLover);
    private List<Integer> mStickerTab = Arrays.asList(R.mipmap.sticker_tab_ic_pop01, R.mipmap.sticker_tab_ic_monster01, R.mipmap.sticker_tab_ic_emoji01, R.mipmap.sticker_tab_ic_egg01, R.mipmap.sticker_tab_ic_cat01, R.mipmap.sticker_tab_ic_doge01, R.mipmap.sticker_tab_ic_vaporwave01, R.mipmap.sticker_tab_ic_rock01, R.mipmap.sticker_tab_ic_bear01, R.mipmap.sticker_tab_ic_active01, R.mipmap.sticker_tab_ic_happy_valentize01, R.mipmap.sticker_tab_ic_valentize01);

    private TabAdapter mTabAdapter;
    private StickerAdapter mStickerAdapter;
    private StickerFragment mStickerFragment;
    /**
     * Latest sticker geometry reported by the fragment. It stays null until the first report, and
     * the touch listener reads its centre without checking for null.
     */
    private StickerInfo mStickerInfo;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        mStickerFragment = new StickerFragment();
        mStickerFragment.setArguments(new Bundle());
        // Playback and face detection start only once the fragment reports it is ready, not
        // immediately after it is created.
        mStickerFragment.setBasicPreviewFragmentReadyListener(new BasicPreviewFragment.IBasicPreviewFragmentReadyListener() {
            @Override
            public void onFragmentReady() {
                mStickerFragment.playSource(getIntent().getStringExtra("sticker_file_path"));
                mStickerFragment.tryFaceDetect();
            }
        });
        mStickerFragment.setStickerFragmentListener(new StickerFragment.IStickerFragmentListener() {
            @Override
            public void onFaceDetectTakeLicenseFinish(final List<Integer> resIdList, boolean success) {
                // A failed license step with a sticker list shows a toast whose retry button
                // re-runs face placement with the same list.
                if (resIdList != null && !success) {
                    AirToast toast = new AirToast()
                            .setOperationVisibility(View.VISIBLE)
                            .setInfoText(R.string.face_take_license_fail)
                            .setOperationText(R.string.retry)
                            .setOnOperationClicked(new AirToast.IOnOperationClickedListener() {
                                @Override
                                public void onOperationClicked() {
                                    mStickerFragment.attachStickerByFace(resIdList);
                                }
                            });
                    showToastBelowHeadbar(toast);
                }
            }

            @Override
            public void onFaceDetectFinish(List<Integer> resIdList, int faceCount) {
                // A zero or negative face count means no face was found for an automatic
                // placement, so only an informational toast is shown.
                if (resIdList != null && faceCount <= 0) {
                    AirToast toast = new AirToast()
                            .setInfoText(R.string.face_no_result);
                    showToastBelowHeadbar(toast);
                }
            }

            @Override
            public void onGestureDown() {
                // The outline is hidden while a gesture is in progress and reappears on the next
                // geometry callback through updateStickerFrameView.
                mStickerFrameView.setVisibility(View.GONE);
            }

            @Override
            public void onStickerRectCalculated(StickerInfo stickerInfo) {
                // All six geometry callbacks below do the same thing: keep the newest StickerInfo
                // and redraw the outline from it.
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerChangedForUserGesture(StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerSelected(StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerCenterChanged(StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerAngleChanged(StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerRotationChanged(StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerExported(String path, int retCode) {
                // A return code of 0 means success. The new file is then registered under
                // "panorama" and its path handed back to the caller. Any other code returns 1005
                // with no data, and the activity finishes in both cases.
                if (retCode == 0) {
                    AirFileManager.getInstance().addFile("panorama", path);
                    Intent intent = new Intent();
                    intent.putExtra("pano_fragment_source_file_path", path);
                    setResult(1004, intent);
                } else {
                    setResult(1005);
                }
                StickerActivity.this.finish();
            }
        });
        // commitNow runs the transaction synchronously, so the fragment is already added when the
        // adapters below are built.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.sticker_fragment_container, mStickerFragment)
                .commitNow();

        mStickerAdapter = new StickerAdapter(mStickerAll);
        mStickerAdapter.setOnItemClickListener(new GridAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int selectedPage, int selectedItem, List<Integer> resList) {
                if(mStickerFragment != null) {
                    // Item 0 is the group's icon cell, which places the group's stickers by face.
                    // A toast warns if detection is already running, but the attach call is still
                    // made. Other items replace the current sticker if there is one, otherwise
                    // they add a new one.
                    if(selectedItem == 0){
                        if(mStickerFragment.isFaceDetecting()){
                            AirToast toast = new AirToast().setInfoText(R.string.sticker_face_detecting);
                            showToastBelowHeadbar(toast);
                        }
                        mStickerFragment.attachStickerByFace(getAvailableResIdList(resList));
                    }else if (mStickerFragment.hasCurrentSticker()){
                        mStickerFragment.replaceSticker(resList.get(selectedItem));
                    } else {
                        mStickerFragment.attachSticker(resList.get(selectedItem));
                    }
                }
            }
        });
        mStickerViewPager.setAdapter(mStickerAdapter);
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Judging by the loop, location[1] is the number of dots to build and location[0]
                // is the index of the dot to enable. For example, {1, 3} gives three 6dp dots with
                // 4dp side margins, and only the middle dot is enabled.
                int[] location = mStickerAdapter.getPageLocationByPosition(position);
                mStickerPageIndicator.removeAllViews();
                for (int i = 0; i < location[1]; i++) {
                    ImageView dot = new ImageView(StickerActivity.this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SystemUtils.dp2px(6), SystemUtils.dp2px(6));
                    lp.leftMargin = SystemUtils.dp2px(4);
                    lp.rightMargin = lp.leftMargin;
                    dot.setLayoutParams(lp);
                    dot.setBackgroundResource(R.drawable.sticker_page_indicator_dot_background);
                    if (i == location[0]) {
                        dot.setEnabled(true);
                    } else {
                        dot.setEnabled(false);
                    }
                    mStickerPageIndicator.addView(dot);
                }
                // The tab highlight and scroll follow the page, so swiping past a group's last
                // page moves the tab strip to the next group. mTabAdapter is assigned below, but
                // this listener reads it only when a page is selected.
                int tabIndex = mStickerAdapter.getTabIndexByPositon(position);
                mTabAdapter.setPosition(tabIndex);
                mTab.smoothScrollToPosition(tabIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        mStickerViewPager.addOnPageChangeListener(onPageChangeListener);
        mTab.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mTabAdapter = new TabAdapter(mStickerTab);
        mTabAdapter.setOnItemClickListener(new TabAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The pager reports onPageSelected only when the item actually changes. Calling it
                // directly here refreshes the dots and tab highlight even when the chosen tab's
                // first page is already showing. The call also reopens the picker after
                // onCloseClick has hidden it.
                int position1 = mStickerAdapter.getPositonByTabIndex(position);
                mStickerViewPager.setCurrentItem(position1, false);
                onPageChangeListener.onPageSelected(position1);
                mStickerLayout.setVisibility(View.VISIBLE);
            }
        });
        mTab.setAdapter(mTabAdapter);
        mStickerZoomRotation.setOnTouchListener(new StickerTouchZoomListener());
        // Starts with the first tab highlighted and the picker panel visible.
        mTabAdapter.setPosition(0);
        mStickerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener stops fragment callbacks that arrive after destruction from
        // touching this activity's views or calling finish.
        mStickerFragment.setStickerFragmentListener(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With at least one sticker placed, leaving needs confirmation. Confirming returns 1003
        // and logs an exit event with isUseSticker true. Cancelling keeps the user on the screen.
        if (mStickerFragment.isHasSticker()) {
            new AirConfirmDialog()
                    .setTitle(-1)
                    .setIcon(R.mipmap.all_ic_problem)
                    .setTitle(R.string.sticker_dialog_des)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            setResult(1003);
                            finish();
                            ClickEixtStickerModeParam param = new ClickEixtStickerModeParam();
                            param.isUseSticker = true;
                            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_EXIT_STICKER_MODE, param.toMap());
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    }).show(getSupportFragmentManager(), DIALOG_STICKER_QUIT);
        } else {
            // With no sticker placed, the default back handling runs and the exit event is logged
            // with isUseSticker false.
            super.onBackPressed();
            final ClickEixtStickerModeParam param = new ClickEixtStickerModeParam();
            param.isUseSticker = false;
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_EXIT_STICKER_MODE, param.toMap());
        }
    }

    @OnClick(R.id.sticker_close)
    public void onCloseClick() {
        // Hides the picker and clears both the grid selection and the tab highlight; -1 serves as
        // "nothing selected" for both adapters.
        mStickerLayout.setVisibility(View.GONE);
        mStickerAdapter.setSelected(-1, -1);
        mTabAdapter.setPosition(-1);
    }

    @OnClick(R.id.sticker_sticker_close)
    public void onStickerCloseClicked() {
        if (mStickerFragment != null) {
            // Removes the current sticker and hides its outline right away, since no geometry
            // callback is relied on to do it.
            mStickerFragment.removeSticker();
            mStickerFrameView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.sticker_sticker_flip)
    public void onStickerFlipClicked() {
        if (mStickerFragment != null) {
            mStickerFragment.setStickerHorizontalMirror();

        }
    }

    @OnClick(R.id.sticker_back)
    public void onStickerBackClicked() {
        // The on-screen back button shares the same confirmation path as the system back key.
        onBackPressed();
    }

    @OnClick(R.id.sticker_save)
    public void onStickerSaveClicked() {
        if (mStickerFragment != null) {
            if (!mStickerFragment.isHasSticker()) {
                // With nothing to export, the activity closes without calling setResult.
                finish();
            } else {
                // Save is disabled so a second tap cannot start another export. The activity
                // finishes from onStickerExported.
                mStickerSave.setEnabled(false);
                String fileName = getIntent().getStringExtra("sticker_file_path");
                // Reduces the source path to its base name. For example, "/x/y/IMG_7.jpg" gives
                // "IMG_7". The name must contain a dot, otherwise substring(0, -1) throws.
                String[] split = fileName.split("/");
                String s = split[split.length - 1];
                fileName = s.substring(0, s.lastIndexOf("."));
                // find the highest existing "name(i).jpg" copy so the export gets the next index
                int index = 0;
                // The loop keeps the highest index found, not the first gap. If "(1)" and "(3)"
                // exist, the index is 3 and the export goes to "(4)"; if none exist, it goes to
                // "(1)".
                for (int i = 1; i < 200; i++) {
                    String nameWithIndex = SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryOriginal/" + fileName + "(" + i + ").jpg";
                    File file = new File(nameWithIndex);
                    if (file.exists()) {
                        index = i;
                    }
                }
                String exportPath = SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryOriginal/" + fileName + "(" + (index + 1) + ").jpg";
                File file1 = new File(exportPath);
                // The loop never checks the index-plus-one name, so for indices up to 198 that
                // file does not exist here. The delete only matters when "(199)" was found and
                // "(200)" is already present.
                if (file1.exists()) {
                    file1.delete();
                }
                mStickerFragment.export(exportPath);
                final ClickFinishStickerParam param = new ClickFinishStickerParam();
                param.isAuto = mStickerFragment.isFaceAttach();
                param.isManual = mStickerFragment.isManualAttach();
                List<String> list = new ArrayList<>();
                List<Integer> stickerResList = mStickerFragment.getStickerResList();
                for (int i = 0; i < stickerResList.size(); i++) {
                    // getResourceName returns the full "package:type/entry" name of each placed
                    // sticker resource.
                    list.add(AirApplication.getInstance().getResources().getResourceName(stickerResList.get(i)));
                }
                // stickerRatios briefly holds the sticker names, but it is reassigned a few lines
                // below to the angle list. The names are sent only through chinaStickers or
                // otherStickers, chosen by locale.
                param.stickerRatios = list.toString();
                if (ParamUtil.getLocaleName().equals("CHINA")) {
                    param.chinaStickers = list.toString();
                } else {
                    param.otherStickers = list.toString();
                }
                param.stickerRatios = mStickerFragment.getAngleList().toString();
                param.stickerMirrors = mStickerFragment.getMirrorList().toString();
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_FINISH_STICKER, param.toMap());
            }
        }
    }

    /**
     * Drops position 0 (the group icon) and any entry equal to -1. For example, [icon, 5, -1, 7]
     * becomes [5, 7].
     */
    private List<Integer> getAvailableResIdList(List<Integer> resIdlist) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < resIdlist.size(); i++) {
            if (i != 0 && resIdlist.get(i) != -1) {
                result.add(resIdlist.get(i));
            }
        }
        return result;
    }
    /**
     * Grows the sticker rectangle by a 15dp margin on every side and rotates it to match the
     * sticker. If dp2px(15) gives 45, a 100x80 sticker at (200, 300) produces a 190x170 frame with
     * margins 155 and 255. A null info leaves the frame unchanged.
     */
    private void updateStickerFrameView(StickerInfo stickerInfo) {
        if (stickerInfo != null) {
            final int margin = SystemUtils.dp2px(15);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mStickerFrameView.getLayoutParams();
            lp.width = (int) stickerInfo.mWidth + 2 * margin;
            lp.height = (int) stickerInfo.mHeight + 2 * margin;
            lp.leftMargin = (int) stickerInfo.mX - margin;
            lp.topMargin = (int) stickerInfo.mY - margin;
            mStickerFrameView.setVisibility(View.VISIBLE);
            mStickerFrameView.setRotation(stickerInfo.mRotation);
            mStickerFrameView.requestLayout();
        }
    }
    /**
     * These two constants describe a grid four cells wide and two rows high, eight cells per page.
     */
    public static final int STICKER_GRID_COLUMN_COUNT_IN_PAGE = 4;
    public static final int STICKER_GRID_ROW_COUNT_IN_PAGE = 2;
    /**
     * Turns a one-finger drag on the zoom/rotate handle into a new sticker angle and rotation.
     * Both are computed relative to the values captured on ACTION_DOWN, not step by step.
     */
    private class StickerTouchZoomListener implements View.OnTouchListener {

        /**
         * Baselines taken on ACTION_DOWN: the finger's distance and direction from the sticker
         * centre, plus the fragment's angle and rotation at that moment.
         */
        private double mPrevDist;
        private double mPrevSlope;
        private int mAngle;
        private int mRotation;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // event.getAction() is compared unmasked, so only the plain down and move actions of
            // the first pointer are handled here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPrevDist = spacing(event);
                    mPrevSlope = Math.atan2(event.getRawY() - mStickerInfo.mCenterY,
                            event.getRawX() - mStickerInfo.mCenterX);
                    mAngle = mStickerFragment.getAngle();
                    mRotation = mStickerFragment.getRotation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    zoom(event);
                    rotation(event);
                    break;
            }
            // Returning true consumes ACTION_DOWN, which Android requires before it will deliver
            // the following move events to this listener.
            return true;
        }

        /**
         * Distance in pixels from the raw screen touch point to the sticker centre. If the caught
         * exception occurs, x and y stay 0 and the result is 0.
         */
        public double spacing(MotionEvent event) {
            double x = 0;
            double y = 0;
            try {
                x = mStickerInfo.mCenterX - event.getRawX();
                y = mStickerInfo.mCenterY - event.getRawY();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            return Math.sqrt(x * x + y * y);
        }

        private void zoom(MotionEvent event) {
            double newDist = spacing(event);
            // The angle scales with how far the finger moved away from the centre, capped at 180.
            // For example, with a start angle of 90, going from 100px to 150px gives 135, and
            // going to 250px gives 225, which is capped to 180. A zero start distance makes the
            // ratio infinite, and the cap then gives 180 for a positive angle.
            double scale = newDist / mPrevDist;
            double newAngle = mAngle * scale;
            if (newAngle > 180) {
                newAngle = 180;
            }
            mStickerFragment.setStickerAngle((int) newAngle);
        }

        private void rotation(MotionEvent event) {
            double currSlope = Math.atan2(event.getRawY() - mStickerInfo.mCenterY,
                    event.getRawX() - mStickerInfo.mCenterX);

            double currDegrees = Math.toDegrees(currSlope);
            double prevDegrees = Math.toDegrees(mPrevSlope);

            // The rotation delta is the change in the finger's direction around the centre, in
            // degrees. Screen y grows downward, so moving from directly right (0°) to directly
            // below (90°) adds 90 to the start rotation.
            double deltaSlope = currDegrees - prevDegrees;

            mStickerFragment.setStickerRotation((int) (mRotation + deltaSlope));
        }

    }
}
