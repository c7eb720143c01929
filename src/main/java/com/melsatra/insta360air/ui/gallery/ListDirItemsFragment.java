/*
 * Shows the works of one LocalDirectory as a list. A tap opens a work in the player, a long press
 * enters multi-select mode for sharing or deleting, and a pull reloads the directory from storage.
 * ListDirsActivity creates the fragment, gives it a back-reference and calls displayDirectory,
 * possibly before the views exist. The directory is therefore stored, and initForDirectory acts
 * only after initData sets fragmentInitDone. GallerySelection holds the chosen works and reports
 * changes to onGallerySelectionChanged, while MultiSelectGalleryFrame reports mode changes and
 * button presses through the onMs callbacks.
 */
package com.melsatra.insta360air.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.melsatra.insta360air.model.local.LocalDirectory;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.display.PlayerManager;
import com.melsatra.insta360air.service.display.PreviewManager;
import com.melsatra.insta360air.service.gallery.GallerySelection;
import com.melsatra.insta360air.service.share.ShareAlbumManager;
import com.melsatra.insta360air.service.share.SharePostManager;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.adapter.GalleryAdapter;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.display.PlayerActivity;
import com.melsatra.insta360air.ui.display.PreviewActivity;
import com.melsatra.insta360air.ui.share.ShareAlbumActivity;
import com.melsatra.insta360air.ui.share.ShareEditActivity;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@LayoutId(R.layout.fragment_list_dir_items)
public class ListDirItemsFragment extends BaseFragment
		implements SwipeRefreshLayout.OnRefreshListener, BGAOnRVItemClickListener, BGAOnRVItemLongClickListener, HeaderBar.OnBackPressedListener, MultiSelectGalleryFrame.MultiSelectFrameListener, GalleryAdapter.ItemSelectable, GallerySelection.OnGallerySelectionChangeListener, SharePopupWindow.OnShareTargetSelectListener {

	public static final Logger logger = Logger.getLogger(ListDirItemsFragment.class);

	@Bind(R.id.headerBar)
	HeaderBar headerBar;

	@Bind(R.id.fakeBottom)
	View fakeBottom;

	@Bind(R.id.refreshView)
	SwipeRefreshLayout refreshLayout;

	@Bind(R.id.recyclerView)
	RecyclerView recyclerView;

	@Bind(R.id.multiSelectFrame)
	MultiSelectGalleryFrame multiSelectFrame;

	@Bind(R.id.iv_bg)
	ImageView ivBg;

	@Bind(R.id.btn_buy)
	Button btnBuy;

	private LocalDirectory mDirectory;
	private GalleryAdapter galleryListAdapter;
	/**
	 * Constructed with this fragment as its listener, so every toggle, reset or addAll ends in
	 * onGallerySelectionChanged.
	 */
	private GallerySelection gallerySelection = new GallerySelection(this);

	/**
	 * Stays false until initData runs; before that, initForDirectory would touch a header bar and
	 * adapter that are not yet set up.
	 */
	private boolean fragmentInitDone;
	private SharePopupWindow mSharePopupWindow;
	/**
	 * Lets refreshData push the works to the adapter once; reloadDirItems and initForDirectory
	 * clear it first so a new list is always applied.
	 */
	private boolean dataRefreshed;
	/**
	 * onBackPressed dereferences this, so setListDirsActivity must be called before the header's
	 * back button can fire.
	 */
	private ListDirsActivity listDirsActivity;

	@Override
	public void onResume() {
		super.onResume();

		// Re-notifies the adapter on return from another screen, so any change made there shows up
		// in the rows. The check covers the case where initUI has not yet created the adapter.
		if (galleryListAdapter != null) {
			galleryListAdapter.notifyDataSetChangedWrapper();
		}
		refreshBg();
	}

	/**
	 * Called by the activity before reusing this instance for another directory, so a new
	 * directory never opens in multi-select mode; multiSelectFrame is null until the views are
	 * bound.
	 */
	public void reset() {
		if (multiSelectFrame != null) {
			multiSelectFrame.setMultiSelectMode(false);
		}
	}

	public void displayDirectory(LocalDirectory dir) {
		mDirectory = dir;
		initForDirectory();
	}

	/**
	 * A null works list means the directory has not been loaded, so it is read from storage.
	 * Otherwise the list already attached is shown as is, for example the combined list the
	 * activity builds for the all-files entry.
	 */
	private void initForDirectory() {
		if (fragmentInitDone) {
			headerBar.setTitle(mDirectory.getDirName());
			if (mDirectory.getWorks() == null) {
				reloadDirItems();
			} else {
				dataRefreshed = false;
				refreshData();
			}

			// The same fragment instance is reused for each directory, so the list is scrolled
			// back to the top instead of keeping the previous directory's position.
			scrollToTop();
			refreshBg();
		}
	}

	private void scrollToTop() {
		recyclerView.getLayoutManager().scrollToPosition(0);
	}

	/**
	 * Returns true only when it consumed the back press by leaving multi-select mode; on false the
	 * activity hides the fragment.
	 */
	public boolean handleParentOnBackPressed() {
		boolean handled = false;
		if (multiSelectFrame.isMultiSelectMode()) {
			multiSelectFrame.setMultiSelectMode(false);
			handled = true;
		}
		return handled;
	}

	@Override
	protected void handleArguments(Bundle arguments) {
	}

	public void setListDirsActivity(ListDirsActivity listDirsActivity) {
		this.listDirsActivity = listDirsActivity;
	}

	@Override
	protected void initUI() {
		headerBar.setOnBackPressedListener(this);
		galleryListAdapter = new GalleryAdapter(recyclerView, this, R.layout.view_list_directory_items_list_items);
		recyclerView.setAdapter(galleryListAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		galleryListAdapter.setOnRVItemClickListener(this);
		galleryListAdapter.setOnRVItemLongClickListener(this);
		refreshLayout.setOnRefreshListener(this);

		multiSelectFrame.setMultiSelectGalleryListener(this);
		multiSelectFrame.setMultiSelectMode(false);

		mSharePopupWindow = new SharePopupWindow();
		mSharePopupWindow.setOnShareTargetSelectListener(this);

		initBg();
		refreshBg();
	}

	@OnClick(R.id.btn_buy)
	public void onBtnBuyClick(View view) {
		SystemUtils.openPurchaseLink(getActivity());
	}

	/**
	 * Picks the Chinese or the other-language placeholder artwork according to Utils.isChinese.
	 */
	private void initBg() {
		if (Utils.isChinese(getActivity())) {
			ivBg.setImageResource(R.mipmap.photos_ic_default);
		} else {
			ivBg.setImageResource(R.mipmap.photos_ic_default_en);
		}
	}

	/**
	 * Photo or video is chosen again per share in onMsShare. Setting fragmentInitDone before
	 * initForDirectory applies a directory that arrived before the views were ready.
	 */
	@Override
	protected void initData() {
		mSharePopupWindow.setType(SharePopupWindow.Type.VIDEO);
		fragmentInitDone = true;
		initForDirectory();
	}

	@Override
	public void onBackPressed() {
		listDirsActivity.hideItemsFragment();
	}

	@Override
	public void onRefresh() {
		// Waits 400 ms on a worker thread, then does the reload, spinner stop and placeholder
		// update on the UI thread, because they touch views and the adapter.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// the fragment may have been detached while sleeping
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloadDirItems();
						refreshLayout.setRefreshing(false);
						refreshBg();
					}
				});
			}
		}).start();
	}

	@Override
	public void onRVItemClick(ViewGroup parent, View itemView, int position) {
		// Positions map straight onto mDirectory's works, so the adapter must hold the same list
		// that mDirectory.getWorks returns.
		final LocalWork work = mDirectory.getWorkAt(position);
		if (isGalleryItemSelectMode()) {
			gallerySelection.toggle(work);

			// Updates the select-all button only when its state disagrees with the selection.
			// Example: with 5 works and 4 selected, tapping the fifth makes the count 5 equal the
			// size 5, and the button is updated if it was not yet showing select-all.
			if (gallerySelection.getSelectedCount() == mDirectory.getWorks().size()) {
				if (!multiSelectFrame.isSelectAll()) {
					multiSelectFrame.updateSelectAllBtnUi();
				}
			} else {
				if (multiSelectFrame.isSelectAll()) {
					multiSelectFrame.updateSelectAllBtnUi();
				}
			}
		} else {
			// Outside selection mode, the whole directory becomes the player's playlist with the
			// tapped work current, and PlayerActivity reads both from the PlayerManager singleton.
			PlayerManager.getInstance().setPlaylist(mDirectory.getWorks());
			PlayerManager.getInstance().setPlayingWork(work);
			quickStartActivity(PlayerActivity.class);
		}
	}

	@Override
	public boolean onRVItemLongClick(ViewGroup parent, View itemView, int position) {
		// Already in multi-select mode, the long press is reported as not handled and changes
		// nothing.
		if (multiSelectFrame.isMultiSelectMode()) {

			// do nothing
			return false;

		} else {

			multiSelectFrame.setMultiSelectMode(true);
			final LocalWork work = mDirectory.getWorkAt(position);
			// Entering multi-select mode replaces any earlier selection with just the pressed
			// work.
			gallerySelection.reset(work);
			return true;
		}
	}

	@Override
	public void onMsShare() {
		// One work opens the share popup typed as photo or video. Two to nine works go to album
		// sharing, but only if none is a video. More than nine only shows a toast. Example: 3
		// photos open ShareAlbumActivity, 3 photos plus 1 video show the not-supported toast, and
		// 10 photos show the limit toast. An empty selection reaches the album branch, because its
		// size is at most 9 and it contains no video.
		final List<LocalWork> works = gallerySelection.getWorks();
		if (works.size() == 1) {
			if (works.get(0).isPhoto()) {
				mSharePopupWindow.setType(SharePopupWindow.Type.PHOTO);
			} else {
				mSharePopupWindow.setType(SharePopupWindow.Type.VIDEO);
			}

			mSharePopupWindow.show(getActivity());
		} else {
			if (works.size() <= 9) {
				boolean containsVideo = false;
				for (LocalWork work : works) {
					if (work.isVideo()) {
						containsVideo = true;
						break;
					}
				}

				if (containsVideo) {
					toast2(getString(R.string.atlas_not_support_video));
				} else {
					ShareAlbumManager.forGallerySelection(gallerySelection);
					quickStartActivity(ShareAlbumActivity.class);
				}

			} else {
				toast(getString(R.string.share_atlas_lv_title));
			}
		}
	}

	@Override
	public void onMsDelete() {

		final List<LocalWork> works = gallerySelection.getWorks();
		// Nothing to delete, so no dialog is shown.
		if (works == null || works.size() == 0) {
			return;
		}

		CommonConfirmDialog dialog = new CommonConfirmDialog();
		// The title is the prefix string, the count and the suffix string joined, for example
		// prefix + "3" + suffix for three works.
		dialog.configureDialog(getString(R.string.delete_title_pre) + works.size() + getString(R.string.delete_title_after),
				"",
				getString(R.string.sure),
				getString(R.string.cancel),
				R.mipmap.all_ic_problem);

		dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
			@Override
			public void onCommonConfirmDialogConfirm() {
				// On confirm, the works are taken out of the in-memory directory and the list and
				// placeholder are updated at once. The files themselves are then deleted on a
				// separate thread, so the UI never waits on storage.
				multiSelectFrame.setMultiSelectMode(false);

				for (LocalWork work : works) {
					mDirectory.removeWork(work);
				}
				galleryListAdapter.notifyDataSetChangedWrapper();
				refreshBg();
				// delete files in  background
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

	@Override
	public void onMsSelectAll() {
		// Adds every work in the directory; the resulting change callback redraws the rows and the
		// title.
		gallerySelection.addAll(mDirectory.getWorks());
	}

	@Override
	public void onMsCancelSelectAll() {
		gallerySelection.reset();
	}

	/**
	 * An empty adapter shows the placeholder image and the buy button; any item hides both.
	 */
	private void refreshBg() {
		if (galleryListAdapter.getItemCount() == 0) {
			btnBuy.setVisibility(View.VISIBLE);
			ivBg.setVisibility(View.VISIBLE);
		} else {
			ivBg.setVisibility(View.GONE);
			btnBuy.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMsModeChanged(boolean multiSelect) {
		// Uses a full notifyDataSetChanged because every row's appearance depends on
		// isGalleryItemSelectMode; fakeBottom is shown only while in multi-select mode.
		UIKit.setVisible(fakeBottom, multiSelect);
		galleryListAdapter.notifyDataSetChanged();
	}

	//
	// GalleryAdapter.ItemSelectable
	//

	@Override
	public boolean isGalleryItemSelectMode() {
		return multiSelectFrame.isMultiSelectMode();
	}

	@Override
	public boolean isGalleryItemSelected(LocalWork work) {
		return gallerySelection.contains(work);
	}

	@Override
	public int getGalleryItemSelectionIndex(LocalWork work) {
		// Delegates to GallerySelection; the adapter uses the value when drawing each row's
		// selection mark.
		return gallerySelection.getSelectionIndex(work);
	}

	//
	// GallerySelection.OnGallerySelectionChangeListener
	//

	@Override
	public void onGallerySelectionChanged(int selectionCount) {
		// The title count is only shown in multi-select mode, but rows are redrawn on every
		// change.
		if (multiSelectFrame.isMultiSelectMode()) {
			multiSelectFrame.updateTitle(selectionCount, true);
		}

		galleryListAdapter.notifyDataSetChangedWrapper();
	}

	private void reloadDirItems() {
		// Reloads the directory's works from storage and then forces the new list into the
		// adapter.
		mDirectory.loadDirWorks();

		dataRefreshed = false;
		refreshData();
	}

	private void refreshData() {
		// Skips setData when this list has already been applied since the last reset of
		// dataRefreshed.
		if (!dataRefreshed) {
			galleryListAdapter.setData(mDirectory.getWorks());
			dataRefreshed = true;
		}
	}

	/**
	 * An EventBus handler. The current selection, the whole list and the chosen work are placed in
	 * the PreviewManager singleton before PreviewActivity starts.
	 */
	@Subscribe
	public void onGalleryInvokePreview(final GalleryInvokePreviewEvent event) {
		PreviewManager mgr = PreviewManager.getInstance();
		mgr.setSelection(gallerySelection);
		PreviewManager.getInstance().setWorks(mDirectory.getWorks());
		PreviewManager.getInstance().setCurrentWork(event.work);
		quickStartActivity(PreviewActivity.class);
	}


	/**
	 * Share
	 */
	@Override
	public void onShareTargetSelected(ShareTarget shareTarget) {

		// Proceeds if the target's app is installed, if its platform value is 5, or if its id is
		// "local" or "link"; any other case shows the target's install tip.
		if (Utils.isPackageAvailable(getActivity(), shareTarget.getAppPackageName())
				|| shareTarget.getPlatform() == 5
				|| "local".equals(shareTarget.getId())  || "link".equals(shareTarget.getId())) {

			final List<LocalWork> works = gallerySelection.getWorks();

			// Only the first selected work is shared, which matches the one-work case in onMsShare
			// that opens this popup.
			final LocalWork work = works.get(0);
			SharePostManager manager = SharePostManager.forWork(work);
			manager.setShareTarget(shareTarget);

			Intent intent = new Intent(getActivity(), ShareEditActivity.class);
			// Request code 0; the outcome comes back through onActivityResult, which the host
			// activity also forwards here.
			startActivityForResult(intent, 0);
		} else {
			toast(shareTarget.getInstallTip());
		}
	}

	@OnClick(R.id.headerBar)
	public void onHeaderBarClick(View view) {
		// Tapping the header bar jumps the list to its first item.
		recyclerView.scrollToPosition(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1000 may carry a "share_result_toast" extra; when it is missing or empty, no
		// toast is shown.
		if (resultCode == 1000) {
			String shareToastTitle = data.getStringExtra("share_result_toast");
			if (shareToastTitle != null && !shareToastTitle.equals("")) {
				toast(shareToastTitle);
			}
		}
	}
}
