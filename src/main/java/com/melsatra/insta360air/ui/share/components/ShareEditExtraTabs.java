/*
 * A tab strip over a set of panels for extra share options. setExtras fills the horizontal tab
 * list, and a tap on a tab stores it as selectedExtra, redraws the tabs and shows only the
 * matching panel: a description field, a share-destination row or a row of template animations.
 * The destination row shows where the post will go, taken from the FbShareInfo passed to
 * setFbShareInfo, and opens ShareToActivity to change it. The animation row keeps the tapped
 * position in templateAnimationType, which callers read along with getDescription.
 */
package com.melsatra.insta360air.ui.share.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.fb.FbShareInfo;
import com.melsatra.insta360air.service.share.ShareEditExtra;
import com.melsatra.insta360air.service.share.ShareTemplateAnimation;
import com.melsatra.insta360air.ui.adapter.TemplateAnimationAdapter;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.ui.capture.ShareToActivity;
import com.melsatra.insta360air.util.ColorKit;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.util.Utils;

import java.util.ArrayList;
import java.util.List;

@LayoutId(R.layout.widget_share_edit_extra_tabs)
public class ShareEditExtraTabs extends LinearLayout implements BGAOnRVItemClickListener {

    Logger mLogger = Logger.getLogger(ShareEditExtraTabs.class);

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private MyAdapter myAdapter;

    @Bind(R.id.extraPanels)
    ViewGroup extraPanels;

    @Bind(R.id.extraDescription)
    EditText descriptionEditText;

    @Bind(R.id.extraAccessibility)
    RelativeLayout accessibilityRelativelayout;

    @Bind(R.id.extraAccessibility_title)
    TextView tvAccessibilityTitle;

    @Bind(R.id.template_animation_recyclerView)
    RecyclerView templateAnimationRecyclerView;

    /**
     * Null means no tab is selected and every panel stays hidden.
     */
    private ShareEditExtra selectedExtra;

    /**
     * Index into the four-item list built in initData. It starts at 0, so the first animation
     * counts as chosen before any tap.
     */
    private int templateAnimationType;

    /**
     * Must be set before the accessibility row is clicked, because the click handler uses it
     * without a null check.
     */
    public FbShareInfo info;

    private Context mContext;

    /**
     * initUI, initData and updateExtraPanel all use the bound fields, so binding has to come
     * first. updateExtraPanel runs here with no selection and hides every panel.
     */
    public ShareEditExtraTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);

        initUI();
        initData();
        updateExtraPanel();
    }

    private void initData(){
        AirApplication app = Singleton.get(AirApplication.class);
        // The order of this list defines the positions stored in templateAnimationType, from 0 for
        // asteroid_to_around to 3 for multi_person_photograph.
        List<ShareTemplateAnimation> animationList = new ArrayList<>();
        animationList.add(ShareTemplateAnimation.asteroid_to_around);
        animationList.add(ShareTemplateAnimation.around_to_asteriod);
        animationList.add(ShareTemplateAnimation.around_to_magicball);
        animationList.add(ShareTemplateAnimation.multi_person_photograph);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        templateAnimationRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        TemplateAnimationAdapter templateAnimationAdapter = new TemplateAnimationAdapter(templateAnimationRecyclerView);
        templateAnimationRecyclerView.setAdapter(templateAnimationAdapter);

        templateAnimationAdapter.setData(animationList);
        templateAnimationAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                View iv_animation_icon = itemView.findViewById(R.id.iv_animation_icon);
                View iv_icon_left = itemView.findViewById(R.id.iv_icon_left);
                View iv_icon_middle = itemView.findViewById(R.id.iv_icon_middle);
                View iv_icon_right = itemView.findViewById(R.id.iv_icon_right);

                templateAnimationAdapter.setSelectPosition(position);
                // The last argument is true when the tapped item is already the chosen one.
                // Example: with type 0, tapping position 2 passes false, then stores 2 and
                // refreshes; tapping 2 again passes true and skips the refresh.
                templateAnimationAdapter.playAnimation(iv_animation_icon,iv_icon_left,iv_icon_middle,iv_icon_right,mContext,templateAnimationType == position);
                if (templateAnimationType != position) {
                    templateAnimationType = position;
                    templateAnimationAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initUI() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        myAdapter = new MyAdapter(recyclerView);
        recyclerView.setAdapter(myAdapter);
        // Taps on the tab list arrive at this view's own onRVItemClick.
        myAdapter.setOnRVItemClickListener(this);
    }

    public String getDescription(){
        return descriptionEditText.getText().toString();
    }

    public int getTemplateAnimationType() {
        return templateAnimationType;
    }

    public void setFbShareInfo(FbShareInfo info){
        this.info = info;
    }

    // shareTo: 0 = timeline, 1 = groups, 2 = pages
    public void updateAccessibilityUI() {
        // The text becomes the destination label, a colon and the privacy, page or group name. A
        // null info or any other shareTo value leaves the text unchanged.
        if (info != null) {
            if (info.getShareTo() == 0) {
                tvAccessibilityTitle.setText(StrKit.getString(R.string.share_to_timeline) +": "+ info.getTimeLine().getPrivacyName());
            } else if (info.getShareTo() == 2) {
                tvAccessibilityTitle.setText(StrKit.getString(R.string.share_to_pages) +": "+ info.getPage().getName());
            } else if (info.getShareTo() == 1) {
                tvAccessibilityTitle.setText(StrKit.getString(R.string.share_to_groups) +": "+ info.getGroup().getName());
            }
        }
    }

    @OnClick(R.id.extraAccessibility)
    public void onClickAccessibilityRelativelayout(View view) {
        // The intent is started from the top activity of the app's stack, not from this view's
        // context.
        ActivityStack activityStack = Singleton.get(ActivityStack.class);
        Activity activity = activityStack.getTopActivity();
        Intent intent = new Intent(activity,ShareToActivity.class);
        // Passes the current destination type plus one matching id: privacy for timeline, page for
        // pages, group for groups.
        intent.putExtra("isShare",true);
        intent.putExtra("shareTo",info.getShareTo());
        if (info.getShareTo() == 0) {
            intent.putExtra("privacy", info.getTimeLine().getPrivacyId());
        } else if (info.getShareTo() == 2) {
            intent.putExtra("page", info.getPage().getId());
        } else if(info.getShareTo() == 1) {
            intent.putExtra("group", info.getGroup().getId());

        } else {
            // An unknown shareTo value starts nothing.
            return;
        }
        activity.startActivity(intent);
    }


    /**
     * Selecting position 0 right after loading makes the first tab active. With an empty list,
     * onRVItemClick sets the selection to null and all panels stay hidden.
     */
    public void setExtras(List<ShareEditExtra> extras) {
        myAdapter.setData(extras);
        onRVItemClick(null, null, 0);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // The count check stops position 0 from being read from an empty adapter when setExtras
        // passes no items.
        selectedExtra = myAdapter.getItemCount() == 0 ? null : myAdapter.getItem(position);
        // Rebinds every tab so fillData recolours both the old and the new selection.
        myAdapter.notifyDataSetChangedWrapper();
        updateExtraPanel();
    }

    private void updateExtraPanel() {
        // Every child is hidden first, so at most one panel is visible when this method returns.
        int count = extraPanels.getChildCount();
        for (int i = 0; i < count; i++) {
            extraPanels.getChildAt(i).setVisibility(GONE);
        }

        if (selectedExtra == null) {
            return;
        }

        switch (selectedExtra) {
            case Description:
                descriptionEditText.setVisibility(VISIBLE);
                break;
            case Accessibility:
                accessibilityRelativelayout.setVisibility(VISIBLE);
                // The destination text is refreshed each time the row is shown, so it picks up an
                // info set after the last selection.
                updateAccessibilityUI();
                break;
            case Animation:
                templateAnimationRecyclerView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    private class MyAdapter extends BGARecyclerViewAdapter<ShareEditExtra> {

        public MyAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.view_share_edit_extra_tabs_item);
        }

        /**
         * Splits the screen width evenly among the tabs with integer division, for example 1080 px
         * over 3 tabs gives 360 each; an empty adapter gives 0. mContext must be an Activity, or
         * the cast throws ClassCastException.
         */
        private int getItemWidth(){
            int count = getItemCount();
            Activity activity=((Activity) mContext);
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();//获取屏幕分辨率宽度

            return getItemCount()>0? width/getItemCount():0;
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, ShareEditExtra model) {
            AirApplication app = Singleton.get(AirApplication.class);
            View view = helper.getConvertView();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = getItemWidth();
            view.setLayoutParams(layoutParams);
            TextView titleTextView = helper.getTextView(R.id.titleTextView);
            // A single tab gets vertically centred text with a 14 dp left margin. The cast
            // requires the title's layout params to be RelativeLayout params.
            if (getItemCount() ==1){
                titleTextView.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
                lp.leftMargin = Utils.dip2px(app,14);
                titleTextView.setLayoutParams(lp);
            }
            titleTextView.setText(model.getTitle());
            // Selection is shown only by background colour; the selection line is passed false
            // below for every tab.
            boolean select = model.equals(selectedExtra);
            if (select) {
                titleTextView.setBackgroundColor(ColorKit.getColor(R.color.tab_selected_bg));
            } else {
                titleTextView.setBackgroundColor(ColorKit.getColor(R.color.tab_unselected_bg));
            }
            UIKit.setVisible2(helper.getView(R.id.selection_line), false);
        }
    }

}
