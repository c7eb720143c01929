/*
 * Lists panorama files from local storage so the user can pick one to share. onCreate sets up a
 * sticky-header list and starts a file search at once; each search gets a fresh event id, and the
 * result event is applied only when its id matches. A successful result is sorted, has the sample
 * files appended, is stored in the shared file manager under "panorama", and is read back to fill
 * the adapter. Tapping an item opens the share editor for that file, and a result code of 1000
 * from the editor is passed up as 1020 before this screen closes.
 */
package com.melsatra.insta360air.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirFileChangedEvent;
import com.melsatra.insta360air.event.AirFileSearchResultEvent;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.ui.adapter.GalleryAdapter;
import com.melsatra.insta360air.ui.adapter.StickyGalleryAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.share.single.ShareEditActivity;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.HeaderBar;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.Serializable;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryShareActivity extends BaseActivity implements GalleryAdapter.ItemSelectable {

    SwipeRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    protected StickyGalleryAdapter mAdapter;
    HeaderBar mHeaderBar;
    /**
     * Id of the latest search; results carrying any other id are ignored.
     */
    private int mFileSearchEventId;
    protected String mCategorie;
    /**
     * Optional tag forwarded to the share editor; null means no tag is added.
     */
    private String mShareTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_share);
        mRefreshLayout = findViewById(R.id.gallery_share_refresh_layout);
        mHeaderBar =  findViewById(R.id.gallery_share_headerBar);
        mRecyclerView =  findViewById(R.id.gallery_share_recycler_view);
        // Tapping the header bar jumps the list back to its first item.
        mHeaderBar.setOnClickListener(view -> {
            mRecyclerView.scrollToPosition(0);
        });
        mCategorie = getIntent().getStringExtra("file_list_category");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StickyGalleryAdapter(mRecyclerView, this);

        mAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // Sets the community target as the share target before the editor opens.
                AirShareManager.getInstance().setShareTarget(AirShareManager.getInstance().getShareTargetCommunity());
                Intent intent = new Intent(GalleryShareActivity.this, ShareEditActivity.class);
                intent.putExtra("share_single_file_path", mAdapter.getItem(position).getUrl());
                // mShareTag is read when the click happens, so it is already set even though
                // onCreate assigns it after the first refresh starts.
                if (mShareTag!=null) {
                    intent.putExtra("share_tag", mShareTag);
                }
                // Request code 1030 is matched in onActivityResult.
                startActivityForResult(intent, 1030);
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // Sticky headers cache their views, so they are invalidated whenever the adapter reports a
        // full data change.
        final StickyRecyclerHeadersDecoration stickyHeader = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyHeader);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeader.invalidateHeaders();
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GalleryShareActivity.this.onRefresh();
            }
        });

        // Show the spinner and start a search right away; the result handler stops the spinner.
        mRefreshLayout.setRefreshing(true);
        onRefresh();
        mShareTag = getIntent().getStringExtra("share_tag");
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1030:
                // Only result code 1000 is handled; it is reported to the caller as 1020 and this
                // screen closes. Any other result keeps the list open.
                if (resultCode == 1000) {
                    setResult(1020);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    protected void onRefresh() {
        // A new id per search makes results from an older, slower search fail the id check and get
        // dropped.
        mFileSearchEventId = AirApplication.getInstance().getEventId();
        String path = SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryOriginal/";
        String[] paths = new String[]{
             path
        };
        // Only files accepted by the panorama filter are returned.
        Serializable[] filters = new Serializable[]{new AirFileManager.PanoramaFileFilter(),};
        AirFileManager.getInstance().startSearchFiles(mFileSearchEventId, paths, false, filters);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirFileSearchResultEvent(AirFileSearchResultEvent event) {
        if (event.getEventId() != mFileSearchEventId) {
            return;
        }

        // On a nonzero error code, nothing is updated and only the refresh spinner stops.
        if (event.getErrorCode() == 0) {
            ArrayList<String> allResult = new ArrayList<>();
            ArrayList<String> eventResult = event.getResultFiles();

            // Only the search results are sorted; sample files are appended after them, so samples
            // always come last.
            AirFileManager.sort(eventResult);

            allResult.addAll(eventResult);
            allResult.addAll(AirFileManager.getInstance().getSampleFiles());
            // The merged list is stored in the shared file manager first, and the adapter is then
            // filled from that stored list.
            AirFileManager.getInstance().setFileList("panorama", allResult);
            mAdapter.setData(SystemUtils.getLocalWorks(AirFileManager.getInstance().getFileList("panorama")));
        }
        mRefreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirFileChangedEvent event) {
        // Only change events carrying the id -104 trigger a new search; the error-code check then
        // skips failed changes.
        if (event.getEventId() != -104) {
            return;
        }

        if (event.getErrorCode() == 0) {
            onRefresh();
        }
    }

    /**
     * Items on this screen are never in selection mode, so every item reports as unselected with
     * index 0.
     */
    @Override
    public boolean isGalleryItemSelectMode() {
        return false;
    }

    @Override
    public boolean isGalleryItemSelected(LocalWork work) {
        return false;
    }

    @Override
    public int getGalleryItemSelectionIndex(LocalWork work) {
        return 0;
    }
}
