/*
 * Shows a bottom-anchored popup holding a four-column grid of share targets, a title and a close
 * button. The constructor inflates the panel and wires the adapter and click handling. Callers
 * then pass the targets with setShareTargets, register a listener and call show. A tapped cell
 * closes the popup and hands the matching ShareTarget to the listener, looked up by grid position
 * in the same list given to the adapter.
 */
package com.melsatra.insta360air.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.adapter.ShareItemAdapter;

import java.util.List;

public class SharePopupWindow extends PopupWindow implements BGAOnRVItemClickListener {

    /**
     * Receives the target the user tapped; it is called after the popup has already been
     * dismissed.
     */
    public interface OnShareTargetSelectListener {
        void onShareTargetSelected(ShareTarget shareTarget);
    }

    private RecyclerView mShareTargetRecyclerView;
    private TextView mTitleTextView;
    private ImageButton mCloseButton;

    private ShareItemAdapter mShareItemAdapter;
    /**
     * Same list that is handed to the adapter, kept so a clicked position can be mapped back to
     * its ShareTarget.
     */
    private List<ShareTarget> shareTargets;

    private OnShareTargetSelectListener onShareTargetSelectListener;

    public SharePopupWindow() {
        // Full-width, content-height popup; the final true makes it focusable so it receives key
        // input such as back.
        super(
                LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.widget_share_panel, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        mShareTargetRecyclerView = (RecyclerView) getContentView().findViewById(R.id.shareItemContainer);
        mTitleTextView = (TextView) getContentView().findViewById(R.id.sharePanel_title);
        mCloseButton = (ImageButton) getContentView().findViewById(R.id.closeBtn);

        setOutsideTouchable(true);
        setAnimationStyle(R.style.share_popup_window_anim);
        // A non-null background is what lets a PopupWindow close on outside touches and back
        // presses on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());

        mShareItemAdapter = new ShareItemAdapter(mShareTargetRecyclerView);
        mShareTargetRecyclerView.setAdapter(mShareItemAdapter);
        // Four columns, so six targets lay out as a row of four and a row of two.
        mShareTargetRecyclerView.setLayoutManager(new GridLayoutManager(AirApplication.getInstance(), 4));
        mShareItemAdapter.setOnRVItemClickListener(this);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(Activity activity) {
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setShareTargets(List<ShareTarget> shareTargets) {
        this.shareTargets = shareTargets;
        mShareItemAdapter.setData(shareTargets);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // Dismiss runs first, so the listener sees the popup already closed; position indexes
        // shareTargets directly, matching the adapter's data.
        dismiss();
        if (onShareTargetSelectListener != null) {
            onShareTargetSelectListener.onShareTargetSelected(shareTargets.get(position));
        }
    }

    public void setOnShareTargetSelectListener(OnShareTargetSelectListener onShareTargetSelectListener) {
        this.onShareTargetSelectListener = onShareTargetSelectListener;
    }

}
