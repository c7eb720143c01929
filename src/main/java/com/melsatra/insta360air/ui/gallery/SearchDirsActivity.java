/*
 * Scans the current storage path for panorama files and lists the hits grouped by folder, with a
 * leading row that gathers every file found. initData builds the adapter over mDirectoryItemList
 * and calls onRefresh, which resets the list to that single aggregate row and starts a search
 * tagged with a fresh event id. Main-thread progress events append one row per folder and add its
 * files to row 0, and the result event stops the spinner. Tapping a row stores its files in
 * AirFileManager under SEARCH_RESULT and opens SearchDirsDisplayActivity, which is given the same
 * key.
 */
package com.melsatra.insta360air.ui.gallery;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirFileSearchProgressEvent;
import com.melsatra.insta360air.event.AirFileSearchResultEvent;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.ui.adapter.SearchDirsAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_search_dirs)
public class SearchDirsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BGAOnRVItemClickListener {
	/**
	 * Category key under which the tapped row's files are stored in AirFileManager; the same key
	 * goes into the intent so the display screen can fetch that list.
	 */
	public static final String SEARCH_RESULT = "search_result";
	@Bind(R.id.search_dirs_refreshview)
	SwipeRefreshLayout mRefreshLayout;
	@Bind(R.id.search_dirs_recyclerview)
	RecyclerView mRecyclerView;
	/**
	 * Id of the current search. Events carrying any other id, such as those from a search replaced
	 * by a later refresh, are ignored, and onDestroy stops the search by this id.
	 */
	private int mFileSearchEventId;
	private List<DirectoryItem> mDirectoryItemList;
	private SearchDirsAdapter mSearchDirsAdapter;
	/**
	 * Blocks a second launch from quick repeated taps: the first tap clears it, and onResume sets
	 * it again when the user comes back.
	 */
	private boolean mItemClickable;

	@Override
	protected void onResume() {
		super.onResume();
		mItemClickable = true;
	}

	@Override
	protected void onDestroy() {
		AirFileManager.getInstance()
				.stopSearchFiles(mFileSearchEventId);
		super.onDestroy();
	}

	@Override
	protected void initUI() {

	}

	@Override
	protected void initData() {
		mDirectoryItemList = new ArrayList<>();
		mSearchDirsAdapter = new SearchDirsAdapter(mRecyclerView);
		mSearchDirsAdapter.setData(mDirectoryItemList);
		mRecyclerView.setAdapter(mSearchDirsAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mSearchDirsAdapter.setOnRVItemClickListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		// Shows the spinner before the first search; the search's result event clears it.
		mRefreshLayout.setRefreshing(true);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		mDirectoryItemList.clear();

		// Row 0 has no folder and collects the files of every folder as progress arrives;
		// onRVItemClick labels it with the "all" string instead of a folder name.
		DirectoryItem directoryItem = new DirectoryItem();
		directoryItem.mResultFiles = new ArrayList<String>();
		mDirectoryItemList.add(directoryItem);
		mSearchDirsAdapter.notifyDataSetChanged();

		mFileSearchEventId = AirApplication.getInstance()
				.getEventId();
		String[] folders = new String[]{SystemUtils.getCurrentStoragePath()};
		Serializable[] fileFilters = new Serializable[]{new AirFileManager.PanoramaFileFilter()};
		AirFileManager.getInstance()
				.startSearchFiles(mFileSearchEventId, folders, true, fileFilters);
	}

	@Override
	public void onRVItemClick(ViewGroup parent, View itemView, int position) {
		if (mItemClickable) {
			mItemClickable = false;
			DirectoryItem directoryItem = mSearchDirsAdapter.getItem(position);
			AirFileManager.getInstance()
					.setFileList(SEARCH_RESULT, directoryItem.mResultFiles);
			Intent intent = new Intent(this, SearchDirsDisplayActivity.class);
			if (position == 0) {
				intent.putExtra("search_dirs_folder_name", StrKit.getString(R.string.all));
			} else {
				intent.putExtra("search_dirs_folder_name", new File(directoryItem.mFolder).getName());
			}
			intent.putExtra("file_list_category", SEARCH_RESULT);
			startActivity(intent);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirFileSearchProgressEvent(AirFileSearchProgressEvent event) {
		// Progress from a search other than the latest one is dropped, as is any event with a
		// non-zero error code.
		if (event.getEventId() != mFileSearchEventId) {
			return;
		}
		if (event.getErrorCode() != 0) {
			return;
		}
		// Each progress event covers one folder, and its files go both into row 0 and into a new
		// row of their own. For example, after folder A with 2 files and folder B with 3 files,
		// row 0 holds 5 files and rows 1 and 2 hold 2 and 3.
		mDirectoryItemList.get(0).mResultFiles.addAll(event.getResultFiles());
		DirectoryItem directoryItem = new DirectoryItem();
		directoryItem.mFolder = event.getFolder();
		directoryItem.mResultFiles = event.getResultFiles();
		mDirectoryItemList.add(directoryItem);
		mSearchDirsAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirSearchFileResultEvent(AirFileSearchResultEvent event) {
		if (event.getEventId() != mFileSearchEventId) {
			return;
		}
		// A failed result stops the spinner too, so the user can pull to search again.
		if (event.getErrorCode() != 0) {
			mRefreshLayout.setRefreshing(false);
			return;
		}
		mRefreshLayout.setRefreshing(false);
	}

	public static class DirectoryItem {
		public String mFolder;
		public ArrayList<String> mResultFiles;
	}
}
