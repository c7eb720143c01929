/*
 * Shows local works for one category at a time: "panorama" as a list with sticky headers, or
 * "unpanorama" as a three-column grid. From it the user can play, preview, multi-select, delete
 * and share those works. The file list for the current category is kept in AirFileManager under
 * mCategory. refreshGallery starts an asynchronous search tagged with a fresh event id, and
 * onAirFileSearchResultEvent writes the sorted result back before the adapter is reloaded from it.
 * One GallerySelection serves both the multi-select frame and the share-album frame, and
 * isGalleryItemSelectMode decides whether a tap toggles selection or opens the item. initData uses
 * the adapter that initUI creates, so it relies on initUI having run first.
 */
package com.melsatra.insta360air.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemLongClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.AirFileChangedEvent;
import com.melsatra.insta360air.event.AirFileSearchResultEvent;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.event.AirSettingStorageChangedEvent;
import com.melsatra.insta360air.event.AirShareTargetsReadyEvent;
import com.melsatra.insta360air.event.GalleryInvokePreviewEvent;
import com.melsatra.insta360air.event.SampleDownloadPrEvent;
import com.melsatra.insta360air.event.SampleVideoDownloadEvent;
import com.melsatra.insta360air.event.SampleVideoDownloadNetErrorEvent;
import com.melsatra.insta360air.event.SwitchGalleryModeEvent;
import com.melsatra.insta360air.images_selector.ImagesSelectorActivity;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.service.display.PreviewManager;
import com.melsatra.insta360air.service.gallery.GallerySelection;
import com.melsatra.insta360air.service.meta.SampleManager;
import com.melsatra.insta360air.service.share.ShareAlbumManager;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Weibo;
import com.melsatra.insta360air.ui.adapter.GalleryAdapter;
import com.melsatra.insta360air.ui.adapter.StickyGalleryAdapter;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.display.PlayerActivity;
import com.melsatra.insta360air.ui.display.PreviewActivity;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.ui.home.WeiboPanoramaDownloadActivity;
import com.melsatra.insta360air.ui.photowall.PhotoWallActivity;
import com.melsatra.insta360air.ui.share.ShareAlbumActivity;
import com.melsatra.insta360air.ui.share.single.ShareEditActivity;
import com.melsatra.insta360air.ui.view.popupwindow.GalleryCategoryPopupWindow;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.SpaceItemDecoration;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;
import com.melsatra.insta360air.widget.dialog.FbUnbindDialog;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.fragment_gallery)
public class GalleryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BGAOnRVItemClickListener, BGAOnRVItemLongClickListener,
        MultiSelectGalleryFrame.MultiSelectFrameListener,
        ShareAlbumGalleryFrame.ShareAlbumFrameListener,
        GalleryAdapter.ItemSelectable, GallerySelection.OnGallerySelectionChangeListener, SharePopupWindow.OnShareTargetSelectListener {

    public static final Logger logger = Logger.getLogger(GalleryFragment.class);

    /**
     * The RecyclerView holds this adapter's header-and-footer wrapper, not the adapter itself, so
     * data observers are registered on that wrapper.
     */
    private StickyGalleryAdapter galleryListAdapter;
    /**
     * Created with this fragment as its change listener, so selection changes arrive in
     * onGallerySelectionChanged. The same instance is handed to PreviewManager and
     * ShareAlbumManager.
     */
    private GallerySelection gallerySelection = new GallerySelection(this);

    @Bind(R.id.refreshView)
    SwipeRefreshLayout refreshLayout;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.headerBar)
    RelativeLayout headerBar;
    @Bind(R.id.fakeBottom)
    View fakeBottom;
    @Bind(R.id.shareAlbumFrame)
    ShareAlbumGalleryFrame shareAlbumFrame;
    @Bind(R.id.multiSelectFrame)
    MultiSelectGalleryFrame multiSelectFrame;

    /**
     * Attached only while the panorama list layout is active. When the wrapped adapter's data
     * changes it invalidates the cached sticky headers, so headers are recomputed for the new
     * items. It reads headersDecoration, which initUI creates before the first registration.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            headersDecoration.invalidateHeaders();
        }
    };

    @Bind(R.id.iv_bg)
    ImageView ivBg;
    @Bind(R.id.btn_buy)
    Button btnBuy;
    @Bind(R.id.shareEntryBtn)
    ImageButton ivBtnEntryBtn;
    @Bind(R.id.gallery_category_text)
    TextView mGalleryCategoryText;
    @Bind(R.id.gallery_category_image)
    ImageView mGalleryCategoryImage;
    @Bind(R.id.gallery_category)
    LinearLayout mllGalleryCategory;
    @Bind(R.id.openDirBtn)
    ImageButton mBtnDir;
    @Bind(R.id.gallery_panorama)
    TextView mGalleryPanorama;

    /**
     * Holds "panorama" or "unpanorama". initData sets it, and the category popup changes it. It is
     * the key for every AirFileManager file-list read and write in this class.
     */
    private String mCategory;
    private SpaceItemDecoration nonPanoDecoration;
    private StickyRecyclerHeadersDecoration headersDecoration;
    private LinearLayoutManager mLinearLayoutManager;
    private GridLayoutManager mGridLayoutManager;

    /**
     * Id of the most recent file search started by refreshGallery.
     */
    private int mFileSearchEventId;
    private int mCommunityCheckOpenEventId;
    private SharePopupWindow mSharePopupWindow;
    private GalleryCategoryPopupWindow mPanoPopupWindow;

    /**
     * Index order must match the position switch in onViewClicked: 0 is panorama and 1 is
     * unpanorama. Index 0 is also the title shown at start.
     */
    private String[] galleryTitles = StrKit.getStringArray(R.array.gallery_category_array);

    /**
     * Tracks whether observer is attached, so switching layouts never registers it twice or
     * unregisters it when absent. RecyclerView's observable list throws in both of those cases.
     */
    private boolean isObserverRegister;
    private GalleryCategoryPopupWindow mGalleryCategoryPopupWindow;

    /**
     * Restores the default background of the multi-select entry button. It is called after
     * multi-select mode is left and when select-all is cancelled.
     */
    public void initIvEntryBtn() {
        ivBtnEntryBtn.setBackground(getResources().getDrawable(R.drawable.multi_seletor));
    }

    /**
     * Gives Back a chance to close a selection mode first. Multi-select mode takes priority over
     * the share-album frame. Returns true when Back was consumed here, and false when nothing was
     * open.
     */
    public boolean handleParentOnBackPressed() {
        if (multiSelectFrame.isMultiSelectMode()) {
            multiSelectFrame.setMultiSelectMode(false);
            logger.i("zxz", "handleParentOnBackPressed----");
            initIvEntryBtn();
            return true;
        } else if (shareAlbumFrame.isDisplay()) {
            shareAlbumFrame.onBackButtonClick(null);
            return true;
        }
        return false;
    }

    @Override
    protected void handleArguments(Bundle arguments) {

    }

    /**
     * Skipped until initUI has created the adapter. Redraws items with a cache refresh and
     * re-evaluates the empty-state background. The select-all button is re-synced only when the
     * category list is already loaded, because updateAllBtn reads that list's size.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (galleryListAdapter != null) {
            galleryListAdapter.notifyDataSetChangedWithCacheRefreshing();
            refreshBg();
            if (AirFileManager.getInstance().getFileList(mCategory) != null) {
                updateAllBtn();
            }
        }
    }

    /**
     * Builds both layout managers and both decorations once, and the category switches reuse them.
     * The adapter must exist before toggleToPanoGallery and initClickListener, since both use it.
     * The category arrow is hidden when only one title is defined, which matches the early return
     * in onViewClicked.
     */
    @Override
    protected void initUI() {
        // 检测微博是否安装, 决定微博专用按钮是否显示
        if (AirShareManager.getInstance().isShareTargetsReady()) {
            updateWeiboPanoramaDownloadVisibility();
        } else {
            // 从sp中读取是否显示
            mGalleryPanorama.setVisibility(AppValue.getAsBoolean("gallery_weibo_panorama_download_visible", false) ? View.VISIBLE : View.GONE);
        }

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // Three columns, used only for the non-panorama grid.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 3);

        GalleryFooterView footerView = new GalleryFooterView(getActivity());
        galleryListAdapter = new StickyGalleryAdapter(recyclerView, this, footerView);
        recyclerView.setAdapter(galleryListAdapter.getHeaderAndFooterAdapter());
        headersDecoration = new StickyRecyclerHeadersDecoration(galleryListAdapter);
        nonPanoDecoration = new SpaceItemDecoration(8, 4);

        // The first title matches the initial "panorama" category that initData sets.
        mGalleryCategoryText.setText(galleryTitles[0]);
        mGalleryCategoryImage.setVisibility(galleryTitles.length <= 1 ? View.GONE : View.VISIBLE);

        // The fragment always starts in the panorama list layout, so the observer is registered
        // here the first time.
        toggleToPanoGallery();

        initClickListener();
        initBg();
        initIvEntryBtn();
    }

    /**
     * Removing headersDecoration before adding it keeps exactly one copy attached if this runs
     * twice in a row, because addItemDecoration would otherwise stack a second one.
     * nonPanoDecoration is removed so the grid spacing does not carry over into the list. The
     * directory button is shown only in this layout.
     */
    private void toggleToPanoGallery() {
        mBtnDir.setVisibility(View.VISIBLE);
        galleryListAdapter.togglePano();
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.removeItemDecoration(nonPanoDecoration);
        recyclerView.removeItemDecoration(headersDecoration);
        recyclerView.addItemDecoration(headersDecoration);
        if (!isObserverRegister) {
            galleryListAdapter.getHeaderAndFooterAdapter().registerAdapterDataObserver(observer);
            isObserverRegister = true;
        }
    }

    /**
     * Mirror of toggleToPanoGallery. The sticky-header observer is detached because no headers are
     * drawn in the grid, and the directory button is hidden.
     */
    private void toggleToNonPanoGallery() {
        mBtnDir.setVisibility(View.GONE);
        galleryListAdapter.toggleUnPano();
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.removeItemDecoration(headersDecoration);
        recyclerView.removeItemDecoration(nonPanoDecoration);
        recyclerView.addItemDecoration(nonPanoDecoration);
        if (isObserverRegister) {
            galleryListAdapter.getHeaderAndFooterAdapter().unregisterAdapterDataObserver(observer);
            isObserverRegister = false;
        }
    }

    /**
     * Makes this fragment the listener for adapter clicks, pull-to-refresh, both frames and the
     * share popup, and starts outside multi-select mode. mSharePopupWindow is created only here,
     * so onMsShare depends on this having run.
     */
    private void initClickListener() {
        galleryListAdapter.setOnRVItemClickListener(this);
        galleryListAdapter.setOnRVItemLongClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        multiSelectFrame.setMultiSelectGalleryListener(this);
        multiSelectFrame.setMultiSelectMode(false);
        //初始化分享相册模块
        shareAlbumFrame.setGalleryFragment(this);
        shareAlbumFrame.setShareAlbumFrameListener(this);

        mSharePopupWindow = new SharePopupWindow();
        mSharePopupWindow.setOnShareTargetSelectListener(this);
    }

    /**
     * The buy button is visible only while the gallery is empty, as set by refreshBg.
     */
    @OnClick(R.id.btn_buy)
    public void onBtnBuyClick(View view) {
        SystemUtils.openPurchaseLink(getActivity());
    }

    /**
     * Chooses the localized empty-state image once; refreshBg only toggles its visibility.
     */
    private void initBg() {
        if (Utils.isChinese(getActivity())) {
            ivBg.setImageResource(R.mipmap.photos_ic_default);
        } else {
            ivBg.setImageResource(R.mipmap.photos_ic_default_en);
        }
    }

    /**
     * The empty-state image and buy button appear only when the adapter has no items and no
     * refresh is running, so they stay hidden during a search that starts from an empty list. The
     * multi-select entry is disabled whenever they are shown.
     */
    public void refreshBg() {
        // 判断相册是否为空
        if (galleryListAdapter.getItemCount() == 0 && !refreshLayout.isRefreshing()) {
            ivBg.setVisibility(View.VISIBLE);
            btnBuy.setVisibility(View.VISIBLE);
            ivBtnEntryBtn.setEnabled(false);
        } else {
            ivBg.setVisibility(View.GONE);
            btnBuy.setVisibility(View.GONE);
            ivBtnEntryBtn.setEnabled(true);
        }
    }

    /**
     * Pull-to-refresh callback. The background thread only posts refreshGallery back to the UI
     * thread, so the search itself is started from the main thread.
     */
    @Override
    public void onRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshGallery();
                    }
                });
            }
        }).start();
    }

    /**
     * In a selection mode, a tap toggles the tapped work. Outside selection modes, a sample-video
     * placeholder offers its download unless one is already running, and any other work opens
     * PlayerActivity with the category and the work's path.
     */
    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        LocalWork work = galleryListAdapter.getItem(position);

        if (isGalleryItemSelectMode()) {
            // 在多选模式或选择创建相册模式下
            if (shareAlbumFrame.isDisplay() && gallerySelection.getSelectedCount() >= 9
                    && !gallerySelection.contains(work)) {
                toast2(getString(R.string.delete_than_max));
            } else {
                gallerySelection.toggle(work);
                updateAllBtn();
                updateshare_delete_btn();
            }
        } else {
            // 样片下载或播放
            if (work.getType() == LocalWork.LocalWorkType.SAMPLE_VIDEO_THUMB) {
                if (!SampleManager.getInstance().isSampleVideoDownloading()) {
                    DecimalFormat decimalFormat = new DecimalFormat(".0");
                    // Converts bytes to MiB. The ".0" pattern keeps one decimal, so 52428800 bytes
                    // becomes 50.0 and is shown as "50.0".
                    float fileSize = SampleManager.getInstance().getSampleVideoFileSize() / 1024f / 1024f;
                    // The dialog text is chosen by whether Wi-Fi is available; otherwise the
                    // mobile-data wording is used.
                    String sampleDownloadTip = Utils.isWifiNetWorkAvailable() ?
                            getString(R.string.sample_down_wifi, decimalFormat.format(fileSize)) :
                            getString(R.string.sample_down_4g, decimalFormat.format(fileSize));

                    FbUnbindDialog fbUnbindDialog = new FbUnbindDialog();
                    fbUnbindDialog.setTitle(getString(R.string.sample_down_title));
                    fbUnbindDialog.setTvTitleDesc(sampleDownloadTip);
                    fbUnbindDialog.setIvIcon(R.mipmap.all_ic_problem);
                    fbUnbindDialog.setCommonConfirmDialogListener(new FbUnbindDialog.FbUnbindDialogListener() {
                        @Override
                        public void onfbUnbindConfirm() {
                            SampleManager.getInstance().downloadSampleVideo();
                        }

                        @Override
                        public void onfbUnbindCancel() {

                        }
                    });
                    fbUnbindDialog.show(getActivity().getSupportFragmentManager());
                }
            } else {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("file_list_category", mCategory);
                intent.putExtra("pano_fragment_source_file_path", work.getUrl());
                intent.putExtra("player_activity_from", 2);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Keeps the frame's select-all state in step with the selection. It should be on exactly when
     * the selected count equals the category's file count, and updateSelectAllBtnUi is called only
     * when the current state differs. Example: with 5 files, selecting the fifth while select-all
     * is off turns it on; deselecting one then gives 4 ≠ 5 while it is on, so it is turned off.
     */
    private void updateAllBtn() {
        if (gallerySelection != null && gallerySelection.getSelectedCount() ==
                AirFileManager.getInstance().getFileList(mCategory).size()) {
            if (!multiSelectFrame.isSelectAll()) {
                multiSelectFrame.updateSelectAllBtnUi();
            }
        } else {
            if (multiSelectFrame.isSelectAll()) {
                multiSelectFrame.updateSelectAllBtnUi();
            }
        }
    }

    /**
     * Enables share and delete, including their icons and text colour, only when at least one work
     * is selected. With an empty selection they are disabled and their text is faded. It is called
     * after each selection change made in this fragment.
     */
    private void updateshare_delete_btn() {

        List<LocalWork> works = gallerySelection.getWorks();
        LinearLayout shareBtn = multiSelectFrame.getShareBtn();
        ImageView ivShareBtn = multiSelectFrame.getIvShareBtn();
        TextView tvShareBtn = multiSelectFrame.getTvShareBtn();
        LinearLayout delete = multiSelectFrame.getDeleteBtn();
        ImageView ivDelete = multiSelectFrame.getIvDelete();
        TextView tvDeltete = multiSelectFrame.getTvDeltete();
        if (works.size() == 0) {
            // 如果没有选中作品, 需要将删除和分享按钮置灰
            shareBtn.setEnabled(false);
            ivShareBtn.setEnabled(false);
            tvShareBtn.setTextColor(getResources().getColor(R.color.black_a32));

            delete.setEnabled(false);
            ivDelete.setEnabled(false);
            tvDeltete.setTextColor(getResources().getColor(R.color.black_a32));

        } else {
            shareBtn.setEnabled(true);
            ivShareBtn.setEnabled(true);

            tvShareBtn.setTextColor(getResources().getColor(R.color.black));

            delete.setEnabled(true);
            ivDelete.setEnabled(true);
            tvDeltete.setTextColor(getResources().getColor(R.color.black));


        }
    }

    /**
     * Outside selection modes, a long press enters multi-select, passes the pressed work to
     * gallerySelection.reset and returns true to consume the event. Inside a selection mode it
     * returns false, so the press is not consumed.
     */
    @Override
    public boolean onRVItemLongClick(ViewGroup parent, View itemView, int position) {
        boolean ret = true;

        if (isGalleryItemSelectMode()) {
            ret = false;
        } else {
            ARVAnalytics.count(application, AnalyticsEvent.ALBUM_PAGE_LONG_PRESSED_TO_CREATE_ALBUM);
            multiSelectFrame.setMultiSelectMode(true);

            LocalWork work = galleryListAdapter.getItem(position);
            gallerySelection.reset(work);
            updateshare_delete_btn();
        }
        return ret;
    }

    /**
     * Enters multi-select through the entry button with reset() called without a work, unlike the
     * long-press path that passes the pressed work.
     */
    @OnClick(R.id.shareEntryBtn)
    public void onShareEntryClick(View view) {//多选按钮
        multiSelectFrame.setMultiSelectMode(true);
        gallerySelection.reset();
        updateshare_delete_btn();
    }

    @OnClick(R.id.openDirBtn)
    public void onOpenDirEntryClick(View view) {
        quickStartActivity(SearchDirsActivity.class);
    }

    /**
     * Hands the selection, its works and the first work as the starting point to the
     * PreviewManager singleton before PreviewActivity starts. Nothing happens with an empty
     * selection.
     */
    @OnClick(R.id.previewBtn)
    public void onPreviewButtonClick(View view) {
        List<LocalWork> works = gallerySelection.getWorks();
        if (works.size() > 0) {
            PreviewManager previewManager = PreviewManager.getInstance();
            previewManager.setSelection(gallerySelection);
            previewManager.setWorks(works);
            previewManager.setCurrentWork(works.get(0));

            quickStartActivity(PreviewActivity.class);
        }
    }

    /**
     * Exactly one work that is not a sample placeholder opens the share popup, typed as photo or
     * video, and the chosen target continues in onShareTargetSelected. Several works are shared as
     * an album: a single video or sample rejects the whole set, and the count must then be between
     * 2 and 9.
     */
    @Override
    public void onMsShare() {
        //多选状态点击分享按钮
        final List<LocalWork> works = gallerySelection.getWorks();
        if (works.size() == 1) { //单个分享
            LocalWork work = works.get(0);
            if (work.getType() == LocalWork.LocalWorkType.SAMPLE_VIDEO_THUMB) {
                toast(getString(R.string.sample_share_download_first));
            } else {
                if (work.isPhoto()) {
                    mSharePopupWindow.setType(SharePopupWindow.Type.PHOTO);
                } else {
                    mSharePopupWindow.setType(SharePopupWindow.Type.VIDEO);
                }
                mSharePopupWindow.setTitle(getString(R.string.export_share_to));
                mSharePopupWindow.show(getActivity());
            }
        } else {//多个分享
            //判断多个分享里面是否有视频
            for(LocalWork work : works) {
                if (work.getType() == LocalWork.LocalWorkType.SAMPLE_VIDEO_THUMB
                        || work.getType() == LocalWork.LocalWorkType.SAMPLE_VIDEO
                        || work.getType() == LocalWork.LocalWorkType.NORMAL_VIDEO) {
                    toast2(getString(R.string.atlas_not_support_video));
                    return;
                }
            }

            // A single work is handled above, so a count below 2 here means an empty selection,
            // which passes the video loop and gets this toast.
            if (works.size() < 2) {
                toast2(getString(R.string.atlas_share_min));
            } else if (works.size() > 9) {
                toast2(getString(R.string.share_atlas_lv_title));
            } else {
                // The selection is handed to ShareAlbumManager before ShareAlbumActivity starts,
                // and only then is multi-select closed.
                ShareAlbumManager.forGallerySelection(gallerySelection);
                quickStartActivity(ShareAlbumActivity.class);
                multiSelectFrame.setMultiSelectMode(false);
                ARVAnalytics.count(getActivity(), AnalyticsEvent.ALBUM_PAGE_CLICK_ALBUM_BTN_TO_CREATE_ALBUM);
                logger.i("zxz", "onMsShare-----");
                initIvEntryBtn();
            }
        }
    }

    /**
     * Asks for confirmation with the selected count in the title; an empty or null selection
     * returns without a dialog. On confirm, the paths are removed from the category list and the
     * adapter is redrawn at once, and the files themselves are deleted afterwards on a separate
     * thread.
     */
    @Override
    public void onMsDelete() {
        final List<LocalWork> works = gallerySelection.getWorks();
        if (works == null || works.size() == 0) {
            return;
        }
        CommonConfirmDialog dialog = new CommonConfirmDialog();

        dialog.configureDialog(getString(R.string.delete_title_pre) + " " + works.size() + " " + getString(R.string.delete_title_after),
                "", getString(R.string.sure), getString(R.string.cancel),
                R.mipmap.all_ic_problem);
        dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                multiSelectFrame.setMultiSelectMode(false);
                logger.i("zxz", "onMsDelete---");

                initIvEntryBtn();
                for (LocalWork work : works) {
                    AirFileManager.getInstance().deleteFile(mCategory, work.getUrl());
                }

                galleryListAdapter.notifyDataSetChangedWithCacheRefreshing();
                refreshBg();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (LocalWork work : works) {
                            work.delete();
                        }
                    }
                }).start();
            }

            @Override
            public void onCommonConfirmDialogCancel() {

            }
        });
        dialog.show(getChildFragmentManager());
    }

    /**
     * Selects every work of the current category by converting its stored path list into works.
     */
    @Override
    public void onMsSelectAll() {
        gallerySelection.addAll(SystemUtils.getLocalWorks(AirFileManager.getInstance().getFileList(mCategory)));
        updateshare_delete_btn();
    }

    /**
     * Clears the selection while staying in multi-select mode, then resets the entry button and
     * greys out share and delete.
     */
    @Override
    public void onMsCancelSelectAll() {
        gallerySelection.reset();
        initIvEntryBtn();
        updateshare_delete_btn();
    }

    /**
     * Any change of multi-select mode goes through the same broadcast and UI update as share-album
     * display changes.
     */
    @Override
    public void onMsModeChanged(boolean multiSelectMode) {
        notifyMainActivityModeChanged();
    }

    @Override
    public void onSaDone() {
    }

    /**
     * Both entering and leaving share-album mode reload the adapter from the stored category list.
     * The empty-state background and the mode broadcast are then updated.
     */
    @Override
    public void onSaDisplay(boolean isDisplay) {

        if (isDisplay) {
            // 进入分享模式
            galleryListAdapter.setData(SystemUtils.getLocalWorks(AirFileManager.getInstance().getFileList(mCategory)));
        } else {
            // 退出分享模式
            galleryListAdapter.setData(SystemUtils.getLocalWorks(AirFileManager.getInstance().getFileList(mCategory)));
        }
        refreshBg();
        notifyMainActivityModeChanged();
    }

    /**
     * An album needs at least 2 selected works. With fewer, this shows a toast and returns false.
     */
    @Override
    public boolean onSaAboutDone() {
        if (gallerySelection.getSelectedCount() < 2) {
            toast2(getString(R.string.atlas_share_min));
            return false;
        }
        return true;
    }

    /**
     * With nothing selected, quitting is allowed at once. With a selection, it returns false and
     * asks in a dialog, and that dialog's confirm hides the frame itself and refreshes the
     * background.
     */
    @Override
    public boolean onSaAboutQuit() {
        boolean isAllowQuit = true;
        int count = gallerySelection.getSelectedCount();
        if (count > 0) {
            FbUnbindDialog fbUnbindDialog = new FbUnbindDialog();
            fbUnbindDialog.setTitle(StrKit.getString(R.string.exit_atlas_share));
            fbUnbindDialog.setTvTitleDesc("");
            fbUnbindDialog.setIvIcon(R.mipmap.all_ic_problem);
            fbUnbindDialog.setCommonConfirmDialogListener(new FbUnbindDialog.FbUnbindDialogListener() {
                @Override
                public void onfbUnbindConfirm() {
                    shareAlbumFrame.hide();
                    refreshBg();
                }

                @Override
                public void onfbUnbindCancel() {

                }
            });
            fbUnbindDialog.show(getActivity().getSupportFragmentManager());
            isAllowQuit = false;
        } else {
            refreshBg();
        }
        return isAllowQuit;
    }

    /**
     * True while either frame is in selection mode. It steers item taps, long presses, header
     * visibility and whether pull-to-refresh is enabled.
     */
    @Override
    public boolean isGalleryItemSelectMode() {
        return shareAlbumFrame.isDisplay() || multiSelectFrame.isMultiSelectMode();
    }

    @Override
    public boolean isGalleryItemSelected(LocalWork work) {
        return gallerySelection.contains(work);
    }

    @Override
    public int getGalleryItemSelectionIndex(LocalWork work) {
        return gallerySelection.getSelectionIndex(work);
    }

    /**
     * The share-album title shows the count against the fixed maximum of 9, the same cap that
     * onRVItemClick enforces. Items are then redrawn so their selected state and selection index
     * update.
     */
    @Override
    public void onGallerySelectionChanged(int count) {

        if (shareAlbumFrame.isDisplay()) {
            shareAlbumFrame.updateTitle(count, 9);
        }

        if (multiSelectFrame.isMultiSelectMode()) {
            multiSelectFrame.updateTitle(count, galleryListAdapter.isPano());
        }

        galleryListAdapter.notifyDataSetChangedWrapper();
    }

    /**
     * Posts the current mode to EventBus subscribers, updates the header and bottom spacer, and
     * disables pull-to-refresh for as long as a selection mode is active.
     */
    private void notifyMainActivityModeChanged() {
        boolean isInSelectionMode = isGalleryItemSelectMode();
        EventBus.getDefault().post(new SwitchGalleryModeEvent(isInSelectionMode));
        refreshUI();
        refreshLayout.setEnabled(!isInSelectionMode);
    }

    /**
     * INVISIBLE rather than GONE keeps the header's space in the layout, so the list does not
     * shift when a selection mode starts.
     */
    private void refreshUI() {
        if (isGalleryItemSelectMode()) {
            headerBar.setVisibility(View.INVISIBLE);
        } else {
            headerBar.setVisibility(View.VISIBLE);
        }

        UIKit.setVisible(fakeBottom, isGalleryItemSelectMode());
        galleryListAdapter.notifyDataSetChangedWrapper();
    }

    /**
     * The target chosen in the share popup. It is kept across the asynchronous login so that
     * onAirLoginEvent and onLoginCallback can reach it.
     */
    private ShareTarget mShareTarget;

    /**
     * Takes a fresh event id so that the login result can be matched to this request. share runs
     * only once onAirLoginEvent sees that id with error code 0.
     */
    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {//分享到某个平台
        mShareTarget = shareTarget;
        mShareEventId = AirApplication.getInstance().getEventId();
        mShareTarget.login(mShareEventId, getActivity());
    }

    /**
     * Shares only the first selected work, since onMsShare opens the popup only for a single
     * selection. Results of request 1004 come back through onActivityResult.
     */
    private void share(ShareTarget shareTarget) {
        List<LocalWork> works = gallerySelection.getWorks();
        AirShareManager.getInstance().setShareTarget(shareTarget);
        Intent intent = new Intent(getActivity(), ShareEditActivity.class);
        intent.putExtra("share_single_file_path", works.get(0).getUrl());
        startActivityForResult(intent, 1004);
        multiSelectFrame.setMultiSelectMode(false);
        initIvEntryBtn();
    }

    /**
     * Id of the pending share login; login events with any other id are ignored.
     */
    private int mShareEventId;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent loginEvent) {
        if (mShareEventId == loginEvent.getEventId()) {
            switch (loginEvent.getErrorCode()) {
                case 0: // 登录成功
                    share(mShareTarget);
                    break;
                case 2: // 取消登录
                    break;
                default: // 登录失败
                    toast(loginEvent.getErrorCode(), getString(R.string.login_tip, loginEvent.getPlatform()));
                    break;
            }
        }
    }

    /**
     * Forwards an activity result to the chosen share target's login handling. It does nothing
     * before a target has been picked.
     */
    public void onLoginCallback(int requestCode, int resultCode, Intent data) {
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    public GallerySelection getSelection() {
        return gallerySelection;
    }

    /**
     * Subscribed without a thread mode, so EventBus delivers it on the posting thread. A sample
     * placeholder only shows a toast. Otherwise the whole category is previewed starting at the
     * event's work, and only while MainActivity is on top of the activity stack.
     */
    @Subscribe
    public void onGalleryInvokePreview(GalleryInvokePreviewEvent event) {//预览单个文件

        if (event.work.getType() == LocalWork.LocalWorkType.SAMPLE_VIDEO_THUMB) {
            toast(getString(R.string.sample_share_download_first));
        } else {
            if (activityStack.topActivityIs(MainActivity.class)) {
                List<LocalWork> allWorks = SystemUtils.getLocalWorks(AirFileManager
                        .getInstance().getFileList(mCategory));
                PreviewManager previewManager = PreviewManager.getInstance();
                previewManager.setSelection(gallerySelection);
                previewManager.setWorks(allWorks);
                previewManager.setCurrentWork(event.work);
                quickStartActivity(PreviewActivity.class);
            }
        }

    }

    /**
     * Does nothing while the category has no list yet. Otherwise every entry equal to the sample
     * thumbnail path is replaced with the downloaded video's path, in the list returned by
     * getFileList, and the adapter is then reloaded from getFileList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSampleVideoDownloaded(SampleVideoDownloadEvent event) {
        List<String> works = AirFileManager.getInstance().getFileList(mCategory);
        if (works == null) {
            return;
        }
        String sampleVideoThumbPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Insta360Air/meta/sample/video_thumb.jpg";
        for (int i = 0; i < works.size(); i++) {
            if (works.get(i).equals(sampleVideoThumbPath)) {
                works.set(i, event.sampleVideo.getAbsolutePath());
            }
        }
        galleryListAdapter.setData(SystemUtils.getLocalWorks(AirFileManager.getInstance().getFileList(mCategory)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSampleDownloadPr(SampleDownloadPrEvent event) {
        galleryListAdapter.notifyDataSetChangedWithCacheRefreshing();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSampleVideoDownloadNetError(SampleVideoDownloadNetErrorEvent event) {
        toast(getString(R.string.network_disable));
        galleryListAdapter.notifyDataSetChangedWithCacheRefreshing();
    }

    /**
     * Tapping the header bar jumps the list back to its first item.
     */
    @OnClick(R.id.headerBar)
    public void onHeaderBarClick(View view) {
        recyclerView.scrollToPosition(0);
    }

    /**
     * The two checks are independent. Result code 1000 shows the share result text, and a missing
     * or empty text is skipped. RESULT_OK forwards the image selector's chosen paths to
     * PhotoWallActivity under "photo_paths".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.i("share result", "result code: " + resultCode);
        if (resultCode == 1000) {
            //分享成功或失败的提示
            String shareToastTitle = data.getStringExtra("share_result_toast");
            if (shareToastTitle != null && !shareToastTitle.equals("")) {
                toast(shareToastTitle);
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            mResults = data.getStringArrayListExtra("selector_results");
            assert mResults != null;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("photo_paths", mResults);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), PhotoWallActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The last path list received from the image selector.
     */
    private ArrayList<String> mResults = new ArrayList<>();

    /**
     * A list already stored in AirFileManager for the category is reused. A search starts only
     * when none exists, for example on first launch.
     */
    @Override
    protected void initData() {
        // 初始化分类
        mCategory = "panorama";
        // 初始化文件
        ArrayList<String> workPaths = AirFileManager.getInstance().getFileList(mCategory);
        if (workPaths == null) {
            refreshGallery();
        } else {
            galleryListAdapter.setData(SystemUtils.getLocalWorks(workPaths));
        }
    }

    /**
     * The spinner is switched on before refreshBg, so the empty-state background is hidden for the
     * whole search. The folder and filter depend on the category: galleryOriginal with the
     * panorama filter, or galleryProcessed with the non-panorama filter, both under the current
     * storage path. The search runs asynchronously.
     */
    private void refreshGallery() {
        refreshLayout.setRefreshing(true);
        refreshBg();

        mFileSearchEventId = AirApplication.getInstance().getEventId();
        String[] folderPaths = null;
        Serializable[] filters = null;
        switch (mCategory) {
            case "panorama":
                folderPaths = new String[]{
                        SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryOriginal/"
                };
                filters = new Serializable[]{new AirFileManager.PanoramaFileFilter()};
                break;
            case "unpanorama":
                folderPaths = new String[]{
                        SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryProcessed/"
                };
                filters = new Serializable[]{new AirFileManager.UnPanoramaFileFilter()};
                break;
        }

        AirFileManager.getInstance().startSearchFiles(mFileSearchEventId, folderPaths, false, filters);

    }

    /**
     * Only event id -104 reloads the adapter, and only when its category is the current one. Other
     * categories are rescanned anyway when the user switches to them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirFileChangedEvent(AirFileChangedEvent event) {
        if (event.getEventId() == -104) {
            if (mCategory.equals(event.getCategory())) {
                galleryListAdapter.setData(SystemUtils.getLocalWorks(AirFileManager.getInstance().getFileList(mCategory)));
            }
        }
    }

    /**
     * Rescans when the event id is -105, because refreshGallery builds its folder paths from
     * SystemUtils.getCurrentStoragePath. It has no thread mode, so it runs on the posting thread.
     */
    @Subscribe
    public void onAirSettingStorageChangedEvent(AirSettingStorageChangedEvent event) {
        if (event.getEventId() == -105) {
            refreshGallery();
        }
    }

    /**
     * Results from older scans are dropped by id. Scanned files are sorted, and sample files are
     * appended only for panorama. On a non-zero error code the list is kept and only the spinner
     * stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirFileSearchResultEvent(AirFileSearchResultEvent event) {
        if (event.getEventId() == mFileSearchEventId) {
            if (event.getErrorCode() == 0) {
                // 对搜索结果排序，然后保存为当前分类的文件列表
                ArrayList<String> all = new ArrayList<String>();

                ArrayList<String> tmp = event.getResultFiles();
                AirFileManager.sort(tmp);

                all.addAll(tmp);
                // Samples are added after the sorted scan results, so they always sit at the end
                // of the panorama list.
                if (mCategory.equals("panorama")) {
                    all.addAll(AirFileManager.getInstance().getSampleFiles());
                }
                // The list is stored first and then read back, so the adapter shows the same list
                // that select-all, delete and preview read from AirFileManager.
                AirFileManager.getInstance().setFileList(mCategory, all);
                galleryListAdapter.setData(SystemUtils.getLocalWorks(AirFileManager.getInstance().getFileList(mCategory)));
            }
            // Runs on success and on failure, so the spinner always stops for the current search.
            refreshLayout.setRefreshing(false);
            refreshBg();
        }
    }

    /**
     * Does nothing when only one category is defined. The popup is built once and then reused.
     * Picking the category already shown only dismisses it.
     */
    @OnClick(R.id.gallery_category)
    public void onViewClicked() {
        if (galleryTitles.length <= 1) {
            return;
        }
        if (mGalleryCategoryPopupWindow == null) {
            mGalleryCategoryPopupWindow = new GalleryCategoryPopupWindow(getResources().getStringArray(R.array.gallery_category_array),
                    new GalleryCategoryPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            mGalleryCategoryPopupWindow.dismiss();
                            String toCategory = null;
                            switch (position) {
                                case 0:
                                    toCategory = "panorama";
                                    break;
                                case 1:
                                    toCategory = "unpanorama";
                                    break;
                            }
                            // Example: in panorama, picking position 1 sets "unpanorama", switches
                            // to the grid, clears the adapter and scans galleryProcessed, so the
                            // old items never appear under the new title.
                            if (!mCategory.equals(toCategory)) {
                                mCategory = toCategory;
                                mGalleryCategoryText.setText(galleryTitles[position]);
                                if (mCategory.equals("panorama")) {
                                    toggleToPanoGallery();
                                } else {
                                    toggleToNonPanoGallery();
                                }
                                galleryListAdapter.clear();
                                refreshGallery();
                            }
                        }
                    });
        }
        mGalleryCategoryPopupWindow.showAsDropDown(mllGalleryCategory);
    }

    /**
     * Only event id -102 re-checks the share targets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetsReadyEvent(AirShareTargetsReadyEvent event) {
        if (event.getEventId() == -102) {
            updateWeiboPanoramaDownloadVisibility();
        }
    }

    /**
     * Stops at the first ShareTarget_Weibo among the photo share targets and shows the entry. When
     * none is found, it hides the entry and stores false, which initUI reads on a later start.
     */
    private void updateWeiboPanoramaDownloadVisibility() {
        List<ShareTarget> targets = AirShareManager.getInstance().getTargetsForPhoto();
        for (ShareTarget target : targets) {
            if (target instanceof ShareTarget_Weibo) {
                logger.d("sina weibo is installed, show weibo panorama download");
                // 将是否显示保存到sp中, 再次进入时根据sp中的值判断是否显示
                AppValue.setAsBoolean("gallery_weibo_panorama_download_visible", true);
                mGalleryPanorama.setVisibility(View.VISIBLE);
                return;
            }
        }
        logger.d("sina weibo is not installed, hide weibo panorama download");
        AppValue.setAsBoolean("gallery_weibo_panorama_download_visible", false);
        mGalleryPanorama.setVisibility(View.GONE);
    }

    /**
     * The popup is built on first use with two items. Item 0 opens the image selector, whose
     * request 1018 result reaches onActivityResult. Item 1 opens WeiboPanoramaDownloadActivity.
     * The analytics count is recorded each time the popup opens, not when an item is picked.
     */
    @OnClick(R.id.gallery_panorama)
    public void onGalleryPanoramaClick() {
        String[] items = new String[]{
                getString(R.string.gallery_photo_wall),
                getString(R.string.gallery_weibo_pano_down)
        };
        if (mPanoPopupWindow == null) {
            mPanoPopupWindow = new GalleryCategoryPopupWindow(items,
                    new GalleryCategoryPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            mPanoPopupWindow.dismiss();
                            switch (position) {
                                case 0:
                                    Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
                                    intent.putExtra("selector_max_image_number", 13);
                                    intent.putExtra("selector_min_image_size", 3000);
                                    intent.putExtra("selector_show_camera", false);
                                    startActivityForResult(intent, 1018);
                                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ALBUM_PAGE_CLICK_ALBUMBTN_TO_PHOTO_WALL);
                                    break;
                                case 1:
                                    startActivity(new Intent(getActivity(), WeiboPanoramaDownloadActivity.class));
                                    break;
                            }
                        }
                    }
            );
        }
        mPanoPopupWindow.showAsDropDown(mGalleryPanorama);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ALBUM_PAGE_CLICK_ALBUMBTN_TO_PLAY_PANORAMIC);
    }

    /**
     * Counts the paths that end in .jpg, .jpeg or .insp. The match is case-sensitive, so ".JPG" is
     * not counted. Example: [a.jpg, b.mp4, c.insp] gives 2.
     */
    private int getPhotoCount(List<String> workPaths) {
        int result = 0;
        for (int i = 0; i < workPaths.size(); i++) {
            if (workPaths.get(i).endsWith(".jpg")
                    || workPaths.get(i).endsWith(".jpeg") || workPaths.get(i).endsWith(".insp")) {
                result++;
            }
        }
        return result;
    }

}
