/*
 * Lets the user edit which local panorama works belong to a share album, working on a private copy
 * of the album's selection until it is committed. initUI copies the current ShareAlbumManager
 * selection into a local GallerySelection and sets up a sticky-header list. initData fills that
 * list with panorama files after video files are filtered out. Taps toggle works up to a limit of
 * nine, and the frame title tracks the count. On done, at least two works are required; the shared
 * selection is then replaced with the local one and AppendAlbumWorkEvent is posted.
 */
package com.melsatra.insta360air.ui.share;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AppendAlbumWorkEvent;
import com.melsatra.insta360air.event.GalleryInvokePreviewEvent;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.display.PreviewManager;
import com.melsatra.insta360air.service.gallery.GallerySelection;
import com.melsatra.insta360air.service.share.ShareAlbumManager;
import com.melsatra.insta360air.ui.adapter.GalleryAdapter;
import com.melsatra.insta360air.ui.adapter.StickyGalleryAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.display.PreviewActivity;
import com.melsatra.insta360air.ui.gallery.ShareAlbumGalleryFrame;
import com.melsatra.insta360air.util.SystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@LayoutId(R.layout.activity_share_album_appending)
public class ShareAlbumAppendingActivity extends BaseActivity implements
        GalleryAdapter.ItemSelectable, BGAOnRVItemClickListener, GallerySelection.OnGallerySelectionChangeListener,
        ShareAlbumGalleryFrame.ShareAlbumFrameListener {

    @Bind(R.id.shareAlbumFrame)
    ShareAlbumGalleryFrame shareAlbumFrame;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Set in handleIntent. onGallerySelectionChanged passes a literal 9 to the title instead, so
     * the two must be changed together.
     */
    private int selectionLimit;
    private GallerySelection selection;

    private StickyGalleryAdapter galleryListAdapter;
    private StickyRecyclerHeadersDecoration headersDecoration;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Fixed at nine whatever the intent carries.
        selectionLimit = 9;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the list with caches refreshed whenever a child activity returns. The preview
        // started from here was given this same selection object.
        if (galleryListAdapter != null) {
            galleryListAdapter.notifyDataSetChangedWithCacheRefreshing();
        }
    }

    @Override
    protected void initUI() {
        // Local copy with this activity as its change listener. The shared selection is not
        // touched until onSaDone.
        selection = new GallerySelection(this);
        selection.addAll(ShareAlbumManager.getInstance().getSelection().getWorks());
        galleryListAdapter = new StickyGalleryAdapter(recyclerView, this);
        // headersDecoration is only assigned below, so this observer relies on no change
        // notification arriving before that assignment.
        galleryListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });
        recyclerView.setAdapter(galleryListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        headersDecoration = new StickyRecyclerHeadersDecoration(galleryListAdapter);
        recyclerView.addItemDecoration(headersDecoration);
        galleryListAdapter.setOnRVItemClickListener(this);
        shareAlbumFrame.setShareAlbumFrameListener(this);
        shareAlbumFrame.updateTitle(selection.getSelectedCount(), selectionLimit);
    }

    @Override
    protected void initData() {
        // filterVideoOut works on the list passed to it, which is why a fresh copy of the file
        // list is handed over.
        ArrayList<String> filtVideoList = new ArrayList<>(AirFileManager.getInstance().getFileList("panorama"));
        AirFileManager.filterVideoOut(filtVideoList);
        galleryListAdapter.setData(SystemUtils.getLocalWorks(filtVideoList));
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        LocalWork work = galleryListAdapter.getItem(position);
        // Example: with nine works selected, tapping an unselected tenth only shows a toast.
        // Tapping a selected one still passes and deselects it. So the count cannot go above the
        // limit.
        if (selection.getSelectedCount() >= selectionLimit && !selection.contains(work)) {
            toast(getString(R.string.delete_than_max));
        } else {
            logger.d("onRVItemClick", work.getUrl());
            selection.toggle(work);
            galleryListAdapter.notifyDataSetChangedWithCacheRefreshing();
        }
    }

    @Override
    public boolean isGalleryItemSelectMode() {
        return true;
    }

    @Override
    public boolean isGalleryItemSelected(LocalWork work) {
        return selection.contains(work);
    }

    @Override
    public int getGalleryItemSelectionIndex(LocalWork work) {
        // The adapter uses this position in the selection order to show each selected item's
        // number.
        return selection.getSelectionIndex(work);
    }

    @Override
    public void onGallerySelectionChanged(int selectedCount) {
        logger.d("onGallerySelectionChanged", selectedCount);
        shareAlbumFrame.updateTitle(selectedCount, 9);
    }

    @Override
    public void onSaDisplay(boolean hasDisplayAnim) {
        logger.i("zxz", "onSaDisplay----");
        // Fewer than two works is refused: the frame is shown again and a toast explains the
        // minimum. With two or more, the screen finishes here only when hasDisplayAnim is false.
        if (selection.getSelectedCount() < 2) {
            shareAlbumFrame.setVisibility(View.VISIBLE);
            toast(getString(R.string.atlas_share_min));
        } else if (!hasDisplayAnim) {
            finish();
        }
    }

    @Override
    public void onSaDone() {
        logger.i("zxz", "onSaDone----");
        if (selection.getSelectedCount() < 2) {
            shareAlbumFrame.setVisibility(View.VISIBLE);
            toast(getString(R.string.atlas_share_min));
        } else {
            // Reset followed by addAll replaces the album contents with this screen's selection,
            // keeping its order. The event then lets subscribers react to the new contents.
            ShareAlbumManager.getInstance().getSelection().reset();
            ShareAlbumManager.getInstance().getSelection().addAll(selection.getWorks());
            EventBus.getDefault().post(new AppendAlbumWorkEvent());
            finish();
        }
    }

    @Override
    public boolean onSaAboutDone() {
        // Both checks return true, so this screen never holds the frame back from its done or quit
        // step.
        return true;
    }

    @Override
    public boolean onSaAboutQuit() {
        return true;
    }

    @OnClick(R.id.previewBtn)
    public void onPreviewButtonClick(View v) {
        List<LocalWork> worksToPreview = selection.getWorks();
        // Preview opens only when at least one work is selected, and starts at the first selected
        // one.
        if (worksToPreview.size() > 0) {
            PreviewManager previewManager = PreviewManager.getInstance();
            previewManager.setSelection(selection);
            previewManager.setWorks(worksToPreview);
            previewManager.setCurrentWork(worksToPreview.get(0));
            quickStartActivity(PreviewActivity.class);
        }
    }

    @Subscribe
    public void onGalleryInvokePreview(GalleryInvokePreviewEvent event) {
        // Unlike initData, no video filtering happens here, so the preview list holds every
        // panorama file, with the tapped work as the current one.
        List<String> workPaths = AirFileManager.getInstance().getFileList("panorama");
        List<LocalWork> worksToPreview = new ArrayList<>();
        for (String fp : workPaths) {
            worksToPreview.add(new LocalWork(fp));
        }
        PreviewManager previewManager = PreviewManager.getInstance();
        previewManager.setSelection(selection);
        previewManager.setWorks(worksToPreview);
        previewManager.setCurrentWork(event.work);
        startActivityForResult(new Intent(this, PreviewActivity.class), 0);
    }

}
