/*
 * Shows the files of one search category as a gallery list and lets the user play, preview, share
 * or delete them. initData reads the category key and folder title from the launching intent,
 * fetches the path list from AirFileManager, sorts it and feeds LocalWork items to GalleryAdapter.
 * A long press enters multi-select mode, after which taps toggle works in gallerySelection. The
 * adapter asks back through the ItemSelectable methods to draw selection state. Share, delete and
 * select-all arrive as MultiSelectGalleryFrame callbacks, and an empty list shows a background
 * image and a buy button instead.
 */
package com.melsatra.insta360air.ui.gallery;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemLongClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.GalleryInvokePreviewEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.service.display.PreviewManager;
import com.melsatra.insta360air.service.gallery.GallerySelection;
import com.melsatra.insta360air.service.share.ShareAlbumManager;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.adapter.GalleryAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.display.PlayerActivity;
import com.melsatra.insta360air.ui.display.PreviewActivity;
import com.melsatra.insta360air.ui.share.ShareAlbumActivity;
import com.melsatra.insta360air.ui.share.single.ShareEditActivity;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@LayoutId(R.layout.activity_search_dirs_display)
public class SearchDirsDisplayActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BGAOnRVItemClickListener, BGAOnRVItemLongClickListener, HeaderBar.OnBackPressedListener,
        MultiSelectGalleryFrame.MultiSelectFrameListener, GalleryAdapter.ItemSelectable,
        GallerySelection.OnGallerySelectionChangeListener, SharePopupWindow.OnShareTargetSelectListener {

    public static final Logger logger = Logger.getLogger(SearchDirsDisplayActivity.class);
    @Bind(R.id.headerBar)
    HeaderBar headerBar;
    @Bind(R.id.refreshView)
    SwipeRefreshLayout refreshLayout;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.multiSelectFrame)
    MultiSelectGalleryFrame multiSelectFrame;
    @Bind(R.id.fakeBottom)
    View fakeBottom;
    @Bind(R.id.iv_bg)
    ImageView ivBg;
    @Bind(R.id.btn_buy)
    Button btnBuy;
    private GalleryAdapter galleryListAdapter;
    /**
     * Paths shown by this screen, as returned by AirFileManager for fileListCategory. Click
     * handlers index it by adapter position, and confirmed deletions remove paths from it.
     */
    private ArrayList<String> fileList;
    private String fileListCategory;
    /**
     * Holds the works picked in multi-select mode; it is created with this activity, which
     * implements its change listener.
     */
    private GallerySelection gallerySelection = new GallerySelection(this);
    private SharePopupWindow mSharePopupWindow;

    @Override
    public void onResume() {
        super.onResume();
        if (galleryListAdapter != null) {
            galleryListAdapter.notifyDataSetChangedWrapper();
        }
        // Re-checks on every return whether the empty-state image and buy button should show.
        refreshBg();
    }

    public void reset() {
        // The null check lets this run even when the frame has not been bound.
        if (multiSelectFrame != null) {
            multiSelectFrame.setMultiSelectMode(false);
        }
    }

    @Override
    protected void initUI() {
        headerBar.setOnBackPressedListener(this);

        // This activity is passed to the adapter as its ItemSelectable, so rows query selection
        // mode, state and index through the overrides below.
        galleryListAdapter = new GalleryAdapter(recyclerView, this, R.layout.view_list_directory_items_list_items);
        recyclerView.setAdapter(galleryListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        galleryListAdapter.setOnRVItemClickListener(this);
        galleryListAdapter.setOnRVItemLongClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        multiSelectFrame.setMultiSelectGalleryListener(this);
        // Starts in plain browsing mode, so taps open the player until a long press switches
        // modes.
        multiSelectFrame.setMultiSelectMode(false);
        mSharePopupWindow = new SharePopupWindow();
        mSharePopupWindow.setOnShareTargetSelectListener(this);
        // The locale's background image is set first, and refreshBg then decides whether it is
        // visible.
        initBg();
        refreshBg();
    }

    @OnClick(R.id.btn_buy)
    public void onBtnBuyClick(View view) {
        SystemUtils.openPurchaseLink(this);
    }

    private void initBg() {
        if (Utils.isChinese(this)) {
            ivBg.setImageResource(R.mipmap.photos_ic_default);
        } else {
            ivBg.setImageResource(R.mipmap.photos_ic_default_en);
        }
    }

    @Override
    protected void initData() {
        // Default share type; onMsShare sets it again for the one selected work before showing the
        // popup.
        mSharePopupWindow.setType(SharePopupWindow.Type.VIDEO);
        headerBar.setTitle(getIntent().getStringExtra("search_dirs_folder_name"));
        recyclerView.getLayoutManager().scrollToPosition(0);
        fileListCategory = getIntent()
                .getStringExtra("file_list_category");
        fileList = AirFileManager.getInstance()
                .getFileList(fileListCategory);
        // The list is sorted before the adapter is built from it. Click handlers index this same
        // fileList by adapter position, so both must keep the same order.
        AirFileManager.sort(fileList);
        galleryListAdapter.setData(SystemUtils.getLocalWorks(fileList));
    }

    @Override
    public void onRefresh() {
        // Refresh does not search again. It rebuilds the rows from the current fileList, which
        // already reflects deletions, and stops the spinner at once.
        galleryListAdapter.setData(SystemUtils.getLocalWorks(fileList));
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        final LocalWork work = new LocalWork(fileList.get(position));
        // In multi-select mode a tap toggles the work, and the select-all button is flipped only
        // when its state disagrees with the count. For example, selecting the 5th of 5 works marks
        // it as all selected, and deselecting one of those clears it again.
        if (isGalleryItemSelectMode()) {
            gallerySelection.toggle(work);
            if (gallerySelection.getSelectedCount() == fileList.size()) {
                if (!multiSelectFrame.isSelectAll()) {
                    multiSelectFrame.updateSelectAllBtnUi();
                }
            } else {
                if (multiSelectFrame.isSelectAll()) {
                    multiSelectFrame.updateSelectAllBtnUi();
                }
            }
        } else {
            // Outside multi-select mode the player opens on this file and is given the category
            // key along with the path.
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("file_list_category", this.fileListCategory);
            intent.putExtra("pano_fragment_source_file_path", work.getUrl());
            startActivity(intent);
        }
    }

    @Override
    public boolean onRVItemLongClick(ViewGroup parent, View itemView, int position) {
        boolean result = false;
        // Only a long press outside multi-select mode switches modes and starts a fresh selection
        // holding just the pressed work. Any later long press returns false, so the event is not
        // consumed.
        if (!multiSelectFrame.isMultiSelectMode()) {
            multiSelectFrame.setMultiSelectMode(true);
            final LocalWork work = new LocalWork(fileList.get(position));
            gallerySelection.reset(work);
            result = true;
        }
        return result;
    }

    @Override
    public void onMsShare() {
        final List<LocalWork> works = gallerySelection.getWorks();
        // A single work goes through the share popup with photo or video targets, and more than 9
        // works get a limit toast. Otherwise the works form an album, which is refused if any one
        // of them is a video.
        if (works.size() == 1) {
            if (works.get(0).isPhoto()) {
                mSharePopupWindow.setType(SharePopupWindow.Type.PHOTO);
            } else {
                mSharePopupWindow.setType(SharePopupWindow.Type.VIDEO);
            }
            mSharePopupWindow.show(this);
        } else if (works.size() > 9) {
            toast(getString(R.string.share_atlas_lv_title));
        } else {
            for (LocalWork work : works) {
                if (work.isVideo()) {
                    toast2(getString(R.string.atlas_not_support_video));
                    return;
                }
            }
            ShareAlbumManager.forGallerySelection(gallerySelection);
            quickStartActivity(ShareAlbumActivity.class);
        }
    }

    @Override
    public void onMsDelete() {
        final List<LocalWork> works = gallerySelection.getWorks();
        // An empty selection asks nothing.
        if (null == works || works.size() == 0) {
            return;
        }
        CommonConfirmDialog dialog = new CommonConfirmDialog();
        // The title is the count placed between two strings, so three works give the prefix, then
        // 3, then the suffix.
        dialog.configureDialog(getString(R.string.delete_title_pre) + works.size() + getString(R.string.delete_title_after),
                "",
                getString(R.string.sure),
                getString(R.string.cancel),
                R.mipmap.all_ic_problem);
        dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                // Rows are removed from fileList and the adapter on the main thread first, so they
                // disappear at once; the files themselves are deleted afterwards on a separate
                // thread.
                multiSelectFrame.setMultiSelectMode(false);
                for (LocalWork work : works) {
                    fileList.remove(work.getUrl());
                }
                galleryListAdapter.setData(SystemUtils.getLocalWorks(fileList));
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
        dialog.show(getSupportFragmentManager());
    }

    @Override
    public void onMsSelectAll() {
        // Every path stored under the category becomes a LocalWork and is added to the selection,
        // after which all rows are redrawn.
        final List<String> workPaths = AirFileManager.getInstance().getFileList(fileListCategory);
        List<LocalWork> works = new ArrayList<LocalWork>();
        for (String path : workPaths) {
            works.add(new LocalWork(path));
        }
        gallerySelection.addAll(works);
        galleryListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMsCancelSelectAll() {
        gallerySelection.reset();
    }

    private void refreshBg() {
        // Empty-state check: with no rows the image and buy button show, and any row hides both.
        // It reads the adapter's count, so it must run after setData.
        if (galleryListAdapter.getItemCount() == 0) {
            btnBuy.setVisibility(View.VISIBLE);
            ivBg.setVisibility(View.VISIBLE);
        } else {
            ivBg.setVisibility(View.GONE);
            btnBuy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMsModeChanged(final boolean multiSelectMode) {
        // fakeBottom is visible only in multi-select mode, and the redraw lets rows re-query
        // isGalleryItemSelectMode.
        UIKit.setVisible(fakeBottom, multiSelectMode);
        galleryListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isGalleryItemSelectMode() {
        return multiSelectFrame.isMultiSelectMode();
    }

    @Override
    public boolean isGalleryItemSelected(final LocalWork work) {
        return gallerySelection.contains(work);
    }

    @Override
    public int getGalleryItemSelectionIndex(final LocalWork work) {
        return gallerySelection.getSelectionIndex(work);
    }

    @Override
    public void onGallerySelectionChanged(final int selectedCount) {
        // The frame title shows the selected count only while multi-select mode is on.
        if (multiSelectFrame.isMultiSelectMode()) {
            multiSelectFrame.updateTitle(selectedCount, true);
        }

        galleryListAdapter.notifyDataSetChangedWrapper();
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread. It hands
     * PreviewManager the full category list, the shared selection and the tapped work before
     * starting PreviewActivity.
     */
    @Subscribe
    public void onGalleryInvokePreview(GalleryInvokePreviewEvent event) {
        final List<String> workPaths = AirFileManager.getInstance().getFileList(fileListCategory);
        List<LocalWork> works = new ArrayList<LocalWork>();
        for (String path : workPaths) {
            works.add(new LocalWork(path));
        }
        PreviewManager instance = PreviewManager.getInstance();
        instance.setSelection(gallerySelection);
        instance.setWorks(works);
        instance.setCurrentWork(event.work);
        quickStartActivity(PreviewActivity.class);
    }

    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {
        // Platform 5 and the "local"/"link" targets need no installed app
        if (Utils.isPackageAvailable(this, shareTarget.getAppPackageName())
                || shareTarget.getPlatform() == 5
                || "local".equals(shareTarget.getId())
                || "link".equals(shareTarget.getId())) {
            // The popup is shown only for a single selection, so the edit screen gets the first
            // selected work; its outcome returns through onActivityResult.
            List<LocalWork> works = gallerySelection.getWorks();
            AirShareManager.getInstance()
                    .setShareTarget(shareTarget);
            Intent intent = new Intent(this, ShareEditActivity.class);
            intent.putExtra("share_single_file_path", works.get(0).getUrl());
            startActivityForResult(intent, 1005);
        } else {
            toast(shareTarget.getInstallTip());
        }
    }

    @OnClick(R.id.headerBar)
    public void onHeaderBarClick(View view) {
        // Tapping the header jumps back to the top of the list.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1000 is checked for a toast message, and a null or empty message shows
        // nothing.
        if (resultCode == 1000) {
            String shareToastTitle = data.getStringExtra("share_result_toast");
            if (shareToastTitle != null && !shareToastTitle.equals("")) {
                toast(shareToastTitle);
            }
        }
    }
}
