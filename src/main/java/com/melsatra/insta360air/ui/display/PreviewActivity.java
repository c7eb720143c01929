/*
 * Shows the works held by the shared PreviewManager one at a time in a PlayerFragment. It offers
 * previous/next stepping, a selection toggle, and a header showing the selection count and
 * position. PreviewManager holds the work list, the current work and the selection order. This
 * activity reads them in updateUI and changes them through playSource and
 * toggleCurrentWorkSelection. Playback starts when the fragment reports ready, and the header
 * refreshes whenever the fragment's load status changes.
 */
package com.melsatra.insta360air.ui.display;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.display.PreviewManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.fragment.BasicPreviewFragment;
import com.melsatra.insta360air.ui.fragment.PlayerFragment;

@LayoutId(R.layout.activity_preview)
public class PreviewActivity extends BaseActivity {

    private static final Logger slogger = Logger.getLogger(PreviewActivity.class);

    @Bind(R.id.preview_title)
    TextView mTitle;
    @Bind(R.id.preview_current_indicator)
    TextView mCurrentIndicator;
    @Bind(R.id.preview_previous)
    ImageView mPrevious;
    @Bind(R.id.preview_next)
    ImageView mNext;
    @Bind(R.id.preview_select)
    TextView mSelect;

    private PlayerFragment mFragment;

    /**
     * The work last sent to the fragment, used to skip replaying the same URL.
     */
    private LocalWork mLocalWork;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        mFragment = new PlayerFragment();
        mFragment.setArguments(new Bundle());
        mFragment.setBasicPreviewFragmentReadyListener(new BasicPreviewFragment.IBasicPreviewFragmentReadyListener() {
            @Override
            public void onFragmentReady() {
                playSource(PreviewManager.getInstance().getCurrentWork());
            }
        });
        mFragment.setBasicPreviewFragmentListener(new BasicPreviewFragment.IBasicPreviewFragmentListener() {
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
            public void onSourceLoadStatusChanged() {
                // Moves the refresh onto the UI thread, where view changes must be made.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onVideoProgressChanged(long progress, long duration) {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }
        });
        mFragment.setPlayerFragmentListener(new PlayerFragment.IPlayerFragmentListener() {
            @Override
            public void onTapUp() {

            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.preview_fragment_container, mFragment)
                .commitNow();
    }

    private void updateUI() {
        mTitle.setText(getString(R.string.has_select, PreviewManager.getInstance().getSelectedCount()));
        // Position is one-based: the third of ten works shows 3/10, and a current work missing
        // from the list shows 0/10.
        mCurrentIndicator.setText(String.format("%d/%d",
                PreviewManager.getInstance().getWorks().indexOf(PreviewManager.getInstance().getCurrentWork()) + 1, PreviewManager.getInstance().getWorks().size()));
        // Stepping is disabled while a source loads, matching playSource, which ignores requests
        // during loading.
        mPrevious.setEnabled(!mFragment.isLoadingSource());
        mNext.setEnabled(!mFragment.isLoadingSource());
        int currentSelectedIndex = PreviewManager.getInstance().getCurrentWorkSelectionIndex();
        // A nonnegative index is the work's place in the selection order, shown one-based: index 0
        // shows 1 on a yellow background.
        if (currentSelectedIndex >= 0) {
            mSelect.setText(String.valueOf(currentSelectedIndex + 1));
            mSelect.setBackgroundResource(R.drawable.rectangle_yellow);
        } else {
            mSelect.setText("");
            mSelect.setBackgroundResource(R.drawable.rectangle_white_ring_bg);
        }
    }

    @OnClick({R.id.preview_previous, R.id.preview_next})
    public void onPreviousNextClick(View view) {
        int currentIndex = PreviewManager.getInstance().getWorks().indexOf(PreviewManager.getInstance().getCurrentWork());
        int targetIndex = 0;
        switch (view.getId()) {
            case R.id.preview_previous: {
                targetIndex = currentIndex - 1;
                break;
            }
            case R.id.preview_next: {
                targetIndex = currentIndex + 1;
                break;
            }
        }
        // Out-of-range targets are ignored, such as previous on the first work (target -1), but
        // the header is still refreshed.
        if (targetIndex >= 0 && targetIndex < PreviewManager.getInstance().getWorks().size()) {
            playSource(PreviewManager.getInstance().getWorks().get(targetIndex));
        }
        updateUI();
    }

    @OnClick({R.id.preview_select})
    public void onSelectClick(View view) {
        PreviewManager.getInstance().toggleCurrentWorkSelection();
        updateUI();
    }

    @OnClick({R.id.preview_back, R.id.preview_complete})
    public void onBackClick(View view) {
        // Both buttons run the inherited back handling.
        super.onBackPressed();
    }

    private void playSource(LocalWork localWork) {
        slogger.d("try to play " + (localWork == null ? "null" : localWork.getUrl()));

        // Requests are dropped while loading, for null works, and when the URL matches the work
        // already sent. The first non-null request made outside loading passes, because mLocalWork
        // starts null.
        if (!mFragment.isLoadingSource() && localWork != null) {
            if (mLocalWork == null || !localWork.getUrl().equals(mLocalWork.getUrl())) {
                PreviewManager.getInstance().setCurrentWork(localWork);
                mLocalWork = localWork;
                // The second argument is false only for works whose isInUnPanoFolder is true.
                mFragment.playSource(localWork.getUrl(), !mLocalWork.isInUnPanoFolder());
            }
        }
    }
}
