/*
 * Shows a one-page feature introduction in a ViewPager. initData inflates the page, sets its image
 * and attaches an adapter that serves pages from a prepared list. Pressing start saves the
 * FEATURES_REMINDED flag and moves to MainActivity, finishing this screen.
 */
package com.melsatra.insta360air.ui.entry;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.home.MainActivity;

import java.util.ArrayList;

/**
 * @desc 新功能简介
 */

@LayoutId(R.layout.activity_features_remind)
public class FeaturesRemindActivity extends BaseActivity {
    @Bind(R.id.viewpager)
    ViewPager mViewPager;
    @Bind(R.id.start)
    Button mStart;

    /**
     * These are pre-inflated pages indexed by pager position; the list must be filled before the
     * adapter is set, because getCount reads it.
     */
    private ArrayList<View> mViewContainter;

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
        // The page is inflated with no parent because instantiateItem attaches it to the pager
        // container later.
        View view = LayoutInflater.from(this).inflate(R.layout.page_features_remind,null);
        ((ImageView)view.findViewById(R.id.imageId)).setImageResource(R.mipmap.features_remind);
        mViewContainter = new ArrayList<>();
        mViewContainter.add(view);
        mViewPager.setAdapter(new RemindPageAdapter());
    }

    private void entranceApp(){
        // The flag is stored before leaving, so the entry flow can see that the introduction has
        // been shown.
        AppValue.setAsBoolean("FEATURES_REMINDED",true);
        quickStartActivityThenFinish(MainActivity.class);
    }

    @OnClick(R.id.start)
    public void onClick() {
        entranceApp();
    }

    class RemindPageAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the item key, which is why isViewFromObject
            // compares by identity.
            View view = mViewContainter.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The same view is looked up by position and removed, matching what instantiateItem
            // added.
            container.removeView(mViewContainter.get(position));
        }

        @Override
        public int getCount() {
            return mViewContainter.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
