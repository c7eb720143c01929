/*
 * Row of dot indicators for a paged view. setNum builds the dots as ImageViews, adds them to this
 * layout and keeps them in pointList. setPointChange then marks one dot red and the rest gray.
 * setNum must run before setPointChange, because setPointChange walks pointList up to mNum
 * entries.
 */
package com.melsatra.insta360air.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatra.insta360air.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页滑动下面的原点
 * <p>1. 根据setNum设定数量
 * <p>2. 根据index设置对应原点变更效果
 */


public class ViewPageGuidePoint extends LinearLayout {
    private int    mNum = 1;//默认就一个点
    private List<ImageView> pointList;
    public ViewPageGuidePoint(Context context) {
        super(context);
        pointList = new ArrayList<>();
    }

    public ViewPageGuidePoint(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pointList = new ArrayList<>();
    }

    public ViewPageGuidePoint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pointList = new ArrayList<>();
    }

    public void setNum(int num) {
        pointList.clear();
        mNum = num;
        // Each dot is a gray image at wrap-content size, and every dot after the first gets a left
        // gap.
        for (int i = 0; i < num; i++) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(R.drawable.point_gray);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if(i > 0){//只有第一个点左间距为0
                // leftMargin is in raw pixels, not dp, so the gap between dots looks different on
                // screens of different density.
                params.leftMargin = 10;
            }
            image.setLayoutParams(params);
            this.addView(image);
            pointList.add(image);
        }
    }
    /**
     * i is the selected page index. For example, with 3 dots and i = 1 the middle dot turns red
     * and the other two gray. An i outside 0..mNum-1 matches no dot, so every dot turns gray.
     */
    public void setPointChange(int i){
        for(int j = 0; j < mNum ; j++){
            if(i == j) {
                pointList.get(j).setImageResource(R.drawable.point_red);
            } else {
                pointList.get(j).setImageResource(R.drawable.point_gray);
            }
        }
    }
}
