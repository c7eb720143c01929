/*
 * Tab list of share template animations in which one position is marked as selected. fillData sets
 * each tab's main, left, middle and right icons and title from the model. It then gives the
 * selected tab a yellow ring, and every other tab a transparent ring with only the main icon
 * visible. playAnimation applies that same icon-only visibility to views a caller passes in.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.share.ShareTemplateAnimation;

public class TemplateAnimationAdapter extends BGARecyclerViewAdapter<ShareTemplateAnimation> {
    Logger mlogger = Logger.getLogger(TemplateAnimationAdapter.class);
    private int mSelectPosition;
    private boolean isPlayAnimation;

    public TemplateAnimationAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_template_animation_tab);
    }

    /**
     * Only stores the index; the caller has to refresh the list for the rings to move.
     */
    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public void playAnimation(View icon, View left, View middle, View right, Context context,
                              boolean isRepeatClick) {
        icon.setVisibility(View.VISIBLE);
        left.setVisibility(View.GONE);
        middle.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
    }


    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, ShareTemplateAnimation
            model) {
        ImageView ivBgIcon = helper.getImageView(R.id.iv_animation_bg);
        ImageView ivIcon = helper.getImageView(R.id.iv_animation_icon);
        ImageView ivLeftIcon = helper.getImageView(R.id.iv_icon_left);
        ImageView ivMiddleIcon = helper.getImageView(R.id.iv_icon_middle);
        ImageView ivRightIcon = helper.getImageView(R.id.iv_icon_right);
        TextView tvTitle = helper.getTextView(R.id.tv_animation_title);


        ivIcon.setImageResource(model.getIcon());
        ivLeftIcon.setImageResource(model.getLeftIcon());
        ivMiddleIcon.setImageResource(model.getMiddleIcon());
        ivRightIcon.setImageResource(model.getRightIcon());
        tvTitle.setText(model.getTitle());


        // The selected row's icon visibility is left untouched, so whatever playAnimation or an
        // earlier bind set stays on that view.
        if (mSelectPosition == position) {
            ivBgIcon.setBackground(AirApplication.getInstance().getResources().getDrawable
                    (R.drawable.rectangle_yellow_ring_bg));
        } else {
            ivBgIcon.setBackground(AirApplication.getInstance().getResources().getDrawable
                    (R.drawable.rectangle_transparent_ring_bg));
            // Unselected rows reset visibility here because recycled views may carry state from an
            // earlier selected row.
            ivIcon.setVisibility(View.VISIBLE);
            ivLeftIcon.setVisibility(View.GONE);
            ivMiddleIcon.setVisibility(View.GONE);
            ivRightIcon.setVisibility(View.GONE);
        }
    }
}
