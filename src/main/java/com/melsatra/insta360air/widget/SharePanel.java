/*
 * A slide-up panel that lists share targets in a four-column grid and reports the one the user
 * picks. The overridden setVisibility slides the inner container up or down over 300 ms. Calls
 * that must not animate use super.setVisibility instead: the initial hide in the constructor and
 * the hide after an item is chosen. Tapping an item hides the panel at once and then passes the
 * target at that position to the listener. The close button or the space outside slides the panel
 * down.
 */
package com.melsatra.insta360air.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.display.PlayerManager;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.adapter.ShareItemAdapter;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.List;

@LayoutId(R.layout.widget_share_panel)
public class SharePanel extends RelativeLayout implements BGAOnRVItemClickListener {

    private PlayerManager playerManager = PlayerManager.getInstance();
    private List<ShareTarget> shareTargets;

    @Bind(R.id.sharePanel_title)
    TextView tvSharePanelTitle;

    @Bind(R.id.shareItemContainer)
    RecyclerView shareItemContainer;

    @Bind(R.id.container)
    View container;

    private ShareItemAdapter shareItemAdapter;

    private OnShareTargetSelectListener onShareTargetSelectListener;

    public SharePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributeSet(context, attrs);

        LayoutInjector.injectView(this);
        ButterKnife.bind(this);

        initUI();

        // Show once so the panel gets laid out, then hide it without animation
        super.setVisibility(VISIBLE);
        // Both steps call super directly, so the animated override never runs before the container
        // has been laid out and has a height.
        post(new Runnable() {
            @Override
            public void run() {
                SharePanel.super.setVisibility(GONE);
            }
        });
    }

    public void setTitle(String tilte) {
        tvSharePanelTitle.setText(tilte);
    }

    private void initAttributeSet(Context context, AttributeSet attrs) {
    }

    private void initUI() {
        shareItemAdapter = new ShareItemAdapter(shareItemContainer);
        shareItemContainer.setAdapter(shareItemAdapter);
        // Four targets per row; a fifth target starts a new row.
        shareItemContainer.setLayoutManager(new GridLayoutManager(getContext(), 4));
        shareItemAdapter.setOnRVItemClickListener(this);
    }

    /**
     * The same list goes to the adapter and is kept here, so the clicked adapter position indexes
     * the matching target. The list must be set before any item can be tapped.
     */
    public void setShareTargets(List<ShareTarget> shareTargets) {
        this.shareTargets = shareTargets;
        shareItemAdapter.setData(shareTargets);
    }

    @OnClick({R.id.closeBtn, R.id.sharePanelSpace})
    public void onCloseButtonClick(View view) {
        setVisibility(GONE);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        super.setVisibility(GONE);
        if (onShareTargetSelectListener != null) {
            onShareTargetSelectListener.onShareTargetSelected(shareTargets.get(position));
        }
    }

    public void setOnShareTargetSelectListener(OnShareTargetSelectListener onShareTargetSelectListener) {
        this.onShareTargetSelectListener = onShareTargetSelectListener;
    }

    @Override
    public void setVisibility(int visibility) {
        int height = container.getHeight();

        if(visibility == VISIBLE) {
            ViewAnimator.animate(container).translationY(height, 0).duration(300).start();
            // The view becomes visible right away so the slide-in can be seen.
            super.setVisibility(VISIBLE);
        } else {
            // Any value other than VISIBLE, including INVISIBLE, ends as GONE once the slide-down
            // animation stops.
            ViewAnimator.animate(container)
                    .translationY(0, height)
                    .duration(300)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            SharePanel.super.setVisibility(GONE);
                        }
                    }).start();
        }
    }

    public interface OnShareTargetSelectListener {

        void onShareTargetSelected(ShareTarget shareTarget);
    }
}
