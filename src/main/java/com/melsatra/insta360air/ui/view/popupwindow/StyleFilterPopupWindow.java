/*
 * Shows a popup with a horizontal strip of style filters and a random button. The adapter keeps
 * one selected index, marks that item with two mask views and calls the listener whenever the
 * index changes. A selection can arrive in three ways. Tapping an item or pressing the random
 * button counts as a user pick: it is saved as the latest used filter and counted in analytics.
 * setValue is a programmatic pick and is not saved. The from value, 1 or 2, picks the source tag
 * sent with the analytics events.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.analytics.param.player.ClickFilterParam;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilter;
import com.melsatra.insta360air.util.SystemUtils;

import java.util.List;

public class StyleFilterPopupWindow extends PopupWindow {

    private RecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ImageView mRandom;
    /**
     * A value of 1 tags analytics as coming from the camera page and 2 as coming from the player
     * page; any other value leaves the tag unset.
     */
    private int mFrom;

    public StyleFilterPopupWindow(List<StyleFilter> imageResIdList, RecyclerAdapter.IOnItemClickListener listener, int from) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_style_filter, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_style_filter_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mFrom = from;
        // The adapter keeps the caller's list itself, so getData returns that same list.
        mAdapter = new StyleFilterPopupWindow.RecyclerAdapter(imageResIdList, listener, from);
        mRecyclerView.setAdapter(mAdapter);

        mRandom = (ImageView) getContentView().findViewById(R.id.popup_style_filter_random);
        mRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Math.random() lies in [0,1), so with 5 items the value lies in [0,5) and the
                // cast gives 0 to 4.
                int random = (int) (Math.random() * mAdapter.getItemCount());
                // The draw is repeated until it differs from the current selection, so the random
                // button always moves to another filter.
                while (random == mAdapter.getCurrentPosition()) {
                    random = (int) (Math.random() * mAdapter.getItemCount());
                }
                setPosition(random);

                ClickFilterParam param = new ClickFilterParam();
                // Random picks are reported with the name "random", not with the name of the
                // filter that was chosen.
                param.filterName = "random";
                if (mFrom == 1) {    // 相机页点击滤镜
                    param.from = "cupture";
                } else if (mFrom == 2) {  // 播放页点击滤镜
                    param.from = "player";
                }
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_FILTER, param.toMap());
            }
        });
    }

    // 风格滤镜列表适配器
    public static class RecyclerAdapter extends RecyclerView.Adapter<StyleFilterPopupWindow.RecyclerAdapter.MyViewHolder> {

        private int mFrom;
        private List<StyleFilter> mStyleFilterList;
        /**
         * Index of the highlighted filter; the int field starts at 0.
         */
        private int mPosition;
        private RecyclerAdapter.IOnItemClickListener mOnItemClickListener;

        public interface IOnItemClickListener {
            void onItemClick(int position, StyleFilter styleFilter);
        }

        public RecyclerAdapter(List<StyleFilter> imageResIdList, RecyclerAdapter.IOnItemClickListener listener, int from) {
            mStyleFilterList = imageResIdList;
            mOnItemClickListener = listener;
            mFrom = from;
            // mPosition is already 0, so this call changes nothing: the first item is highlighted,
            // the listener is not called and nothing is saved.
            setPosition(0, false);
        }

        public List<StyleFilter> getData() {
            return mStyleFilterList;
        }

        public void setPosition(int position, boolean isUserOperation) {
            // Choosing the index that is already selected does nothing, so there is no callback,
            // no save and no redraw.
            if (mPosition != position) {
                mPosition = position;
                if (isUserOperation) {
                    // Only user picks are saved as the latest used filter; setValue and the
                    // constructor pass false.
                    SystemUtils.setStyleFilterLastestUsed(mStyleFilterList.get(position));
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mStyleFilterList.get(position));
                }
                // The whole list is rebound so that both the old and the new selected items update
                // their masks.
                notifyDataSetChanged();
            }
        }

        public int getCurrentPosition () {
            return mPosition;
        }

        @Override
        public RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_style_filter_item, parent, false);
            StyleFilterPopupWindow.RecyclerAdapter.MyViewHolder myViewHolder = new StyleFilterPopupWindow.RecyclerAdapter.MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter.MyViewHolder holder, int position) {
            StyleFilter styleFilter = mStyleFilterList.get(position);
            holder.mImage.setImageResource(styleFilter.getImageResId());
            holder.mText.setText(styleFilter.getText());
            // Unselected items set mask1 to INVISIBLE, which keeps its space, and mask2 to GONE,
            // which removes it from layout.
            if (mPosition != position) {
                holder.mMask1.setVisibility(View.INVISIBLE);
                holder.mMask2.setVisibility(View.GONE);
            } else {
                holder.mMask1.setVisibility(View.VISIBLE);
                holder.mMask2.setVisibility(View.VISIBLE);
            }
            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so a shifted item
                    // reports where it is now; NO_POSITION means the holder is being removed, and
                    // the click is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setPosition(pos, true);

                    ClickFilterParam param = new ClickFilterParam();
                    // Item taps report the filter's own name, unlike the random button.
                    param.filterName = mStyleFilterList.get(pos).getFilterName();
                    if (mFrom == 1) {    // 相机页点击滤镜
                        param.from = "cupture";
                    } else if (mFrom == 2) {  // 播放页点击滤镜
                        param.from = "player";
                    }
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_FILTER, param.toMap());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mStyleFilterList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView mImage;
            public View mMask1;
            public View mMask2;
            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView.findViewById(R.id.recyclerview_style_filter_item_image);
                mMask1 = itemView.findViewById(R.id.recyclerview_style_filter_item_mask1);
                mMask2 = itemView.findViewById(R.id.recyclerview_style_filter_item_mask2);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_style_filter_item_text);
            }
        }
    }

    /**
     * Used by the random button; it selects as a user pick and then scrolls the new item into
     * view.
     */
    private void setPosition(int position) {
        mAdapter.setPosition(position, true);
        mRecyclerView.smoothScrollToPosition(position);
    }

    public void setValue(StyleFilter styleFilter) {
        List<StyleFilter> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Matching is by reference: with data [A, B, C] and B passed in, index 1 is selected
            // and scrolled to without saving. An equal but different object, or a filter not in
            // the list, changes nothing.
            if (data.get(i) == styleFilter) {
                mAdapter.setPosition(i, false);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Undoes the focusable true passed in the constructor, so the popup stays open while the rest
     * of the screen keeps taking input.
     */
    public void doNotDisappearWhenTouchOutside(){
        this.setOutsideTouchable(false);   // false设置点击区域外不消失。
        this.setFocusable(false);     //false设置不获取焦点。
        this.setTouchable(true);      //true设置可点击。
    }
}
