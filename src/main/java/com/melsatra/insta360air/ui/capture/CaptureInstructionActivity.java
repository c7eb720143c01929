/*
 * Shows a four-page swipeable shooting tutorial and leaves when the user closes it. initUI builds
 * four pages from one shared page layout; each page gets its own description string and an image
 * picked by whether the current language is Chinese, and a fixed-list adapter feeds them to a
 * ViewPager. Four dot buttons follow the selected page through changeDotState, which the
 * page-change listener calls on every selection. The dot row is hidden on the last page, where a
 * confirm button appears. The back key is swallowed, so only the close icon or that button ends
 * the screen. initView dereferences the bound fields, so binding must already be done when initUI
 * runs.
 */
package com.melsatra.insta360air.ui.capture;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;

import java.util.ArrayList;

/**
 * 拍摄教学界面
 */

@LayoutId(R.layout.activity_capture_instruction)
public class CaptureInstructionActivity extends BaseActivity {

    @Bind(R.id.viewpager)
    ViewPager mViewPager;
    @Bind(R.id.ll_dot_container)
    LinearLayout mLlDotContainer;
    @Bind(R.id.iv1)
    ImageButton mIv1;
    @Bind(R.id.iv2)
    ImageButton mIv2;
    @Bind(R.id.iv3)
    ImageButton mIv3;
    @Bind(R.id.iv4)
    ImageButton mIv4;
    @Bind(R.id.iv_close)
    ImageView mIvClose;
    /**
     * Indicator dots in page order, so index i belongs to ViewPager page i; initView fills it and
     * changeDotState reads it.
     */
    private ArrayList<ImageButton> mDotContainter;

    @Override
    protected void initUI() {
        initView();
    }

    /**
     * Nothing to load; all content is prepared in initUI.
     */
    @Override
    protected void initData() {

    }

    /**
     * Only the close icon is routed here, and it simply finishes the activity.
     */
    @OnClick({R.id.iv_close})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close: {
                finish();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed; the page is left through the close button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Every key other than back keeps its default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Order matters: the dot list must be filled before changeDotState(0) walks it, and the page
     * views must exist before the adapter is attached.
     */
    private void initView() {
        mDotContainter = new ArrayList<ImageButton>();
        mDotContainter.add(mIv1);
        mDotContainter.add(mIv2);
        mDotContainter.add(mIv3);
        mDotContainter.add(mIv4);
        // The page-change listener is not attached yet, so the starting state (first dot
        // highlighted) is set directly.
        changeDotState(0);
        // Inflated with a null parent, so each page stays detached until the adapter adds it to
        // the pager.
        final View view1 = LayoutInflater.from(this).inflate(R.layout.page, null);
        final View view2 = LayoutInflater.from(this).inflate(R.layout.page, null);
        final View view3 = LayoutInflater.from(this).inflate(R.layout.page, null);
        final View view4 = LayoutInflater.from(this).inflate(R.layout.page, null);

        // Page1
        ImageView page1IvIcon = (ImageView) view1.findViewById(R.id.page_iv_icon);
        TextView page1TvDesc = (TextView) view1.findViewById(R.id.page_tv_desc);
        page1TvDesc.setText(getString(R.string.page1_desc));

        // Page2
        ImageView page2IvIcon = (ImageView) view2.findViewById(R.id.page_iv_icon);
        TextView page2TvDesc = (TextView) view2.findViewById(R.id.page_tv_desc);
        page2TvDesc.setText(getString(R.string.page2_desc));

        // Page3
        ImageView page3IvIcon = (ImageView) view3.findViewById(R.id.page_iv_icon);
        TextView page3TvDesc = (TextView) view3.findViewById(R.id.page_tv_desc);
        page3TvDesc.setText(getString(R.string.page3_desc));

        // Page4
        ImageView page4IvIcon = (ImageView) view4.findViewById(R.id.page_iv_icon);
        TextView page4TvDesc = (TextView) view4.findViewById(R.id.page_tv_desc);
        page4TvDesc.setText(getString(R.string.page4_desc));
        // The confirm button is made visible only on the fourth page, and tapping it finishes the
        // tutorial just like the close icon.
        Button page4BtnKnow = (Button) view4.findViewById(R.id.page_btn_know);
        page4BtnKnow.setVisibility(View.VISIBLE);
        page4BtnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter reads pages from this list by position, so the add order is the swipe order.
        final ArrayList<View> mViewContainter = new ArrayList<View>();
        mViewContainter.add(view1);
        mViewContainter.add(view2);
        mViewContainter.add(view3);
        mViewContainter.add(view4);
        // The language is compared by its name string; any language that doesn't match falls back
        // to the English images.
        if (AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
            page1IvIcon.setImageResource(R.mipmap.teaching_01zh);
            page2IvIcon.setImageResource(R.mipmap.teaching_02zh);
            page3IvIcon.setImageResource(R.mipmap.teaching_03zh);
            page4IvIcon.setImageResource(R.mipmap.teaching_04zh);
        } else {
            page1IvIcon.setImageResource(R.mipmap.teaching_01en);
            page2IvIcon.setImageResource(R.mipmap.teaching_02en);
            page3IvIcon.setImageResource(R.mipmap.teaching_03en);
            page4IvIcon.setImageResource(R.mipmap.teaching_04en);
        }
        // All four views stay in memory. instantiateItem attaches the stored view and returns that
        // same view as the page key, so isViewFromObject compares by identity. destroyItem only
        // detaches the view, so it can be attached again when the user swipes back.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewContainter.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViewContainter.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViewContainter.get(position));
                return mViewContainter.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            // The default result treats pages as never moving, so notifyDataSetChanged would not
            // rebuild existing pages.
            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }
        });

        /**
         * 该监听器主要用于当ViewPage被翻页时触发
         */
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Keeps the dots in step with the page the user lands on.
            @Override
            public void onPageSelected(int arg0) {
                changeDotState(arg0);
            }


            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Exactly one dot (the one at position) is enabled and yellow; the rest are disabled and
     * white. A position outside 0..3 leaves every dot white. Example: position 1 gives the second
     * dot yellow and the row visible; position 3 gives the fourth dot yellow but hides the whole
     * row.
     */
    private void changeDotState(int position) {
        for (int i = 0; i < mDotContainter.size(); i++) {
            if (i == position) {
                mDotContainter.get(i).setEnabled(true);
                mDotContainter.get(i).setBackgroundResource(R.drawable.circle_yellow_pressed);
            } else {
                mDotContainter.get(i).setEnabled(false);
                mDotContainter.get(i).setBackgroundResource(R.drawable.circle_white);
            }
        }
        // 3 is the last of the four pages, the one that shows the confirm button.
        if (position == 3) {
            mLlDotContainer.setVisibility(View.GONE);
        } else {
            mLlDotContainer.setVisibility(View.VISIBLE);
        }
    }
}
