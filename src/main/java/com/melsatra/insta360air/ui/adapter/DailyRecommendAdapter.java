/*
 * Feeds a RecyclerView with daily recommendations flattened into one list, where each day
 * contributes its date string followed by its pair items. An optional header row sits at position
 * 0 and an optional footer row after the data. getItemViewType turns strings into date rows and
 * pair items into their own type value, which picks a single layout (1, 5) or a pair layout (2 to
 * 4). Image boxes are sized per shape type from screen width once in calculateDimension and
 * applied at each bind. Clicks go through shared listeners that read the item from view tags, and
 * MyItemDecoration asks needDivider which rows get a gap above them.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.Recommend.DailyRecommend;
import com.melsatra.insta360air.model.Recommend.DailyRecommendItem;
import com.melsatra.insta360air.model.Recommend.DailyRecommendPairItem;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.TimeKit;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter position equals the mDisplayData index plus getHeaderSize(), and a shown footer sits
 * right after the last display entry.
 */
public class DailyRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Logger mLogger = Logger.getLogger(DailyRecommendAdapter.class);

    /**
     * These row types sit far above the pair item types 1 to 5 that getItemViewType passes
     * through, so the switches in onCreateViewHolder and onBindViewHolder can tell them apart.
     */
    private static final int TYPE_CLASSIFY = 1000;
    private static final int TYPE_HEADER = 1001;
    private static final int TYPE_FOOTER = 1002;

    /**
     * A header or footer row counts only when both its view is set and its flag is true; both
     * flags start false, so nothing shows until showHeaderView or showFooterView runs.
     */
    private boolean isShowHeaderView = false;
    private boolean isShowFooterView = false;

    private View mHeaderView;
    private View mFooterView;

    private Context mContext;

    private LayoutInflater mLayouInflater;
    /**
     * Parses the yyyy-MM-dd strings held as date rows; only getClassifyDateFormatted uses it.
     */
    private DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Days in the order they were added; getNextDate reads the last one and getDailyRecommendItems
     * hands the whole list to SystemUtils.
     */
    private List<DailyRecommend> mRowData;
    /**
     * Each entry is either a date String or a DailyRecommendPairItem, and getItemViewType tells
     * them apart with instanceof.
     */
    private List<Object> mDisplayData;
    /**
     * One listener instance per kind is attached to every holder at creation; each reads the
     * clicked item from the view tag set by the bind methods, so it always sees the row's current
     * item.
     */
    private View.OnClickListener mCommonItemListener;
    private View.OnClickListener mCommonLikeListener;
    private View.OnClickListener mHeaderCloseListener;

    private ItemClickListener mItemClickListener;
    private LikeClickListener mLikeClickListener;

    //存储每个类型宽高
    private int[] widths = new int[6];
    /**
     * Indexed directly by shape type 1 to 5; slot 0 is never set by calculateDimension and stays
     * 0.
     */
    private int[] heights = new int[6];

    /**
     * Read once here; the bind methods compare its locale to choose the location text.
     */
    private Configuration configuration;

    /**
     * Example: two days with three pair items each add eight display entries, date, three pairs,
     * date, three pairs. A date already present is added again, and the whole list is redrawn
     * through notifyDataSetChanged.
     */
    public void addDailyRecommends(List<DailyRecommend> newData) {
        mRowData.addAll(newData);
        for (DailyRecommend dailyRecommend : newData) {
            mDisplayData.add(dailyRecommend.getDate());
            mDisplayData.addAll(dailyRecommend.getPairItems());
        }
        notifyDataSetChanged();
    }

    /**
     * Clears both lists before appending so mRowData and mDisplayData stay in step.
     */
    public void resetData(List<DailyRecommend> newData) {
        mRowData.clear();
        mDisplayData.clear();
        addDailyRecommends(newData);
    }


    // Returns the display index of the pair item containing the given share id, or 0 if none
    public int getItemPosition(String shareId) {
        // Gathers the pair items, then checks every item in each against shareId and returns the
        // mDisplayData index of the first pair holding it. The header offset is not included, so
        // add getHeaderSize() to get an adapter position.
        List<DailyRecommendPairItem> allDailyRecommendPairItem = new ArrayList<>();
        if (mDisplayData.size() > 0) {
            for (int i = 0; i < mDisplayData.size(); i++) {
                if (mDisplayData.get(i) instanceof DailyRecommendPairItem) {
                    allDailyRecommendPairItem.add((DailyRecommendPairItem) mDisplayData.get(i));
                }
            }
            for (int i = 0; i < allDailyRecommendPairItem.size(); i++) {
                for (int j = 0; j < allDailyRecommendPairItem.get(i).getItems().size(); j++) {
                    if (shareId.equals(((DailyRecommendItem) allDailyRecommendPairItem.get(i).getItems().get(j)).getShareId())) {
                        return mDisplayData.indexOf(allDailyRecommendPairItem.get(i));
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Counts date and pair rows only, not header or footer.
     */
    public int getDisplayDataSize() {
        return mDisplayData.size();
    }

    /**
     * Uses the application object from Singleton as context; mContext must be set before
     * calculateDimension, which reads its resources and display metrics.
     */
    public DailyRecommendAdapter() {
        this.mContext = (Context) Singleton.get(AirApplication.class);
        mLayouInflater = LayoutInflater.from(mContext);

        this.mDisplayData = new ArrayList<Object>();
        this.mRowData = new ArrayList<DailyRecommend>();

        configuration = mContext.getResources().getConfiguration();

        calculateDimension();

        // The tag is the DailyRecommendItem placed on imageLayout, imageLeftLayout or
        // imageRightLayout during bind.
        mCommonItemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, (DailyRecommendItem) v.getTag());
                }
            }
        };

        // Passes the clicked like layout on, so the caller can hand it back to
        // notifyItemLikeChange, which reads its position tag.
        mCommonLikeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLikeClickListener != null) {
                    mLikeClickListener.onLikeClick(v, (DailyRecommendItem) v.getTag());
                }
            }
        };
        // Stores CLOSE_HEADER_DESC as true in AppValue before removing the header row.
        mHeaderCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppValue.setAsBoolean("CLOSE_HEADER_DESC", true);
                hideHeaderView();
            }
        };
    }

    //<editor-fold desc="单Item布局的ViewHolder">
    class MyNormalSingleViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.rl_image)
        RelativeLayout imageLayout;
        @Bind(R.id.iv_cover)
        RoundedImageView coverIv;
        @Bind(R.id.tv_location)
        TextView locationTv;
        @Bind(R.id.tv_like)
        TextView likeTv;
        @Bind(R.id.iv_ic_like)
        ImageView likeIv;
        @Bind(R.id.ll_like)
        LinearLayout likeLayout;

        public MyNormalSingleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    //</editor-fold>

    //<editor-fold desc="双item布局的ViewHolder">
    class MyNormalPairViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.rl_left_image)
        RelativeLayout imageLeftLayout;
        @Bind(R.id.ll_left_gps)
        LinearLayout gpsLeftLayout;
        @Bind(R.id.tv_left_location)
        TextView locationLeftTv;
        @Bind(R.id.tv_left_like)
        TextView likeLeftTv;
        @Bind(R.id.iv_left_like)
        ImageView likeLeftIv;
        @Bind(R.id.ll_left_like)
        LinearLayout likeLeftLayout;
        @Bind(R.id.iv_left_cover)
        RoundedImageView coverLeftIv;

        @Bind(R.id.rl_right_image)
        RelativeLayout imageRightLayout;
        @Bind(R.id.ll_right_gps)
        LinearLayout gpsRightLayout;
        @Bind(R.id.tv_right_location)
        TextView locationRightTv;
        @Bind(R.id.tv_right_like)
        TextView likeRightTv;
        @Bind(R.id.iv_right_like)
        ImageView likeRightIv;
        @Bind(R.id.ll_right_like)
        LinearLayout likeRightLayout;
        @Bind(R.id.iv_right_cover)
        RoundedImageView coverRightIv;

        /**
         * Fills the fourteen left and right fields the same way as the single holder.
         */
        public MyNormalPairViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    //</editor-fold>

    //<editor-fold desc="分类布局的ViewHolder">
    class MyClassifyViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_date)
        TextView dateTv;

        /**
         * Binds only dateTv, which onBindViewHolder fills with the formatted date.
         */
        public MyClassifyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Header的ViewHolder">
    class MyHeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ibtn_close)
        ImageButton ibtnClose;

        /**
         * Wraps the supplied mHeaderView rather than an inflated layout, so that view must contain
         * ibtn_close.
         */
        public MyHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Footer的ViewHolder">
    class MyFooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Wraps mFooterView with no bound fields; onBindViewHolder has no case for the footer
         * type, so nothing is bound to it.
         */
        public MyFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
    //</editor-fold>


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 2 to 4 share the pair holder and differ only in layout; every unlisted type,
        // including 1, 5 and -1 from getItemViewType, gets the single-item layout. Listeners are
        // set once here, while the item each acts on comes from tags set at bind.
        switch (viewType) {
            case TYPE_CLASSIFY: {
                return new MyClassifyViewHolder(mLayouInflater.inflate(R.layout.view_recommend_classify_item, parent, false));
            }
            case 2:
            case 3:
            case 4: {

                View pairView = mLayouInflater.inflate(getViewId(viewType), parent, false);

                MyNormalPairViewHolder pairViewHolder = new MyNormalPairViewHolder(pairView);
                pairViewHolder.imageLeftLayout.setOnClickListener(mCommonItemListener);
                pairViewHolder.likeLeftLayout.setOnClickListener(mCommonLikeListener);
                pairViewHolder.imageRightLayout.setOnClickListener(mCommonItemListener);
                pairViewHolder.likeRightLayout.setOnClickListener(mCommonLikeListener);
                return pairViewHolder;
            }
            case TYPE_HEADER: {
                // The same mHeaderView instance backs every header holder created.
                MyHeaderViewHolder headerHolder = new MyHeaderViewHolder(mHeaderView);
                headerHolder.ibtnClose.setOnClickListener(mHeaderCloseListener);
                return headerHolder;
            }

            case TYPE_FOOTER: {
                return new MyFooterViewHolder(mFooterView);
            }
            default: {

                View singleView = mLayouInflater.inflate(R.layout.view_recommend_normal_single_item, parent, false);

                MyNormalSingleViewHolder singleViewHolder = new MyNormalSingleViewHolder(singleView);
                singleViewHolder.imageLayout.setOnClickListener(mCommonItemListener);
                singleViewHolder.likeLayout.setOnClickListener(mCommonLikeListener);
                return singleViewHolder;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The display index is the position minus the header row; with the header shown, position
        // 1 reads mDisplayData[0]. Header and footer types match no case, so nothing is bound to
        // them.
        final int viewItemType = holder.getItemViewType();
        switch (viewItemType) {
            case TYPE_CLASSIFY: {
                Object displayData = mDisplayData.get(position - getHeaderSize());
                MyClassifyViewHolder classifyViewHolder = (MyClassifyViewHolder) holder;
                classifyViewHolder.dateTv.setText(getClassifyDateFormatted((String) displayData));
                break;
            }
            case 2:
            case 3:
            case 4: {

                Object displayData = mDisplayData.get(position - getHeaderSize());
                MyNormalPairViewHolder pairViewHolder = (MyNormalPairViewHolder) holder;
                bindPairViewData(pairViewHolder, viewItemType, position, (DailyRecommendPairItem) displayData);
                break;
            }
            // Types 1 and 5 use the single holder.
            case 1:
            case 5: {
                Object displayData = mDisplayData.get(position - getHeaderSize());
                MyNormalSingleViewHolder singleViewHolder = (MyNormalSingleViewHolder) holder;
                bindSingleViewData(singleViewHolder, viewItemType, position, (DailyRecommendPairItem) displayData);
                break;
            }
        }
    }

    private void bindSingleViewData(final MyNormalSingleViewHolder holder, int viewType, int position, DailyRecommendPairItem pairItem) {
        // A single row shows only the first item of its pair item.
        final DailyRecommendItem item = (DailyRecommendItem) pairItem.getItems().get(0);
        // Edits the existing LayoutParams in place; the shape type picks the size, and a value
        // outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
        lp.width = widths[item.getShapeType()];
        lp.height = heights[item.getShapeType()];

        // The plain tag carries the item for the click listeners; the tag under R.id.ll_like
        // carries the position string that notifyItemLikeChange switches on.
        holder.likeLayout.setTag(item);
        holder.likeLayout.setTag(R.id.ll_like, POSITION_NORMAL);
        holder.imageLayout.setTag(item);

        // Only an exact zh_CN locale gets the Chinese location; every other locale gets the
        // English one.
        if (configuration.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            holder.locationTv.setText(item.getLocationCN());
        } else {
            holder.locationTv.setText(item.getLocationEN());
        }

        int digCount = item.getDigCount();

        holder.likeTv.setText(SystemUtils.getLikeCountFormatted(digCount));
        // Both branches set icon and colour, so a recycled row never keeps the previous item's
        // like state.
        if (item.isHasDig()) {
            holder.likeIv.setImageResource(R.mipmap.daily_ic_like_a);
            holder.likeTv.setTextColor(Color.parseColor("#FFD200"));
        } else {
            holder.likeIv.setImageResource(R.mipmap.daily_ic_like_n);
            holder.likeTv.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // The placeholder image follows the item's shape type through getPlaceHolderId.
        Glide.with(mContext)
                .asBitmap()
                .load(item.getCover())
                .apply(RequestOptions.placeholderOf(getPlaceHolderId(item.getShapeType())))
                .into(holder.coverIv);
    }

    /**
     * Constant Strings, which lets notifyItemLikeChange use them as case labels.
     */
    private final String POSITION_LEFT = "left";
    private final String POSITION_RIGHT = "right";
    private final String POSITION_NORMAL = "normal";

    /**
     * Built from mRowData, not from the display list.
     */
    public List<DailyRecommendItem> getDailyRecommendItems() {
        return SystemUtils.getDailyRecommendItems(mRowData);
    }

    /**
     * Does nothing when neither like state nor count differs. Otherwise the item is changed in
     * place, so later rebinds of its row show the new values, and the icon and count inside view
     * are updated directly. Example: hasDig false and count 10, called with true and 11, gives the
     * active icon, yellow text and formatted 11.
     */
    public void notifyItemLikeChange(View view, DailyRecommendItem item, boolean isLike, int digCount) {
        if (item.isHasDig() != isLike || item.getDigCount() != digCount) {
            item.setDigCount(digCount);
            item.setHasDig(isLike);
            ImageView likeIv;
            TextView likeTv;
            // view must be a like layout tagged by a bind method, since a null tag makes this
            // switch throw NullPointerException; any value other than left or right, including
            // normal, uses the single-row ids.
            switch ((String) view.getTag(R.id.ll_like)) {
                case POSITION_LEFT:
                    likeIv = (ImageView) view.findViewById(R.id.iv_left_like);
                    likeTv = (TextView) view.findViewById(R.id.tv_left_like);
                    break;
                case POSITION_RIGHT:
                    likeIv = (ImageView) view.findViewById(R.id.iv_right_like);
                    likeTv = (TextView) view.findViewById(R.id.tv_right_like);
                    break;
                default:
                    likeIv = (ImageView) view.findViewById(R.id.iv_ic_like);
                    likeTv = (TextView) view.findViewById(R.id.tv_like);
                    break;
            }
            if (isLike) {
                likeIv.setImageResource(R.mipmap.daily_ic_like_a);
                likeTv.setTextColor(Color.parseColor("#FFD200"));
            } else {
                likeIv.setImageResource(R.mipmap.daily_ic_like_n);
                likeTv.setTextColor(Color.parseColor("#FFFFFF"));
            }
            likeTv.setText(SystemUtils.getLikeCountFormatted(digCount));
        }
    }

    private void bindPairViewData(final MyNormalPairViewHolder holder, int viewType, int position, DailyRecommendPairItem pairItem) {

        // The pair item must hold at least two items; items past the second are not shown.
        final DailyRecommendItem leftItem = (DailyRecommendItem) pairItem.getItems().get(0);
        final DailyRecommendItem rightItem = (DailyRecommendItem) pairItem.getItems().get(1);

        LinearLayout.LayoutParams lpLeftImage = (android.widget.LinearLayout.LayoutParams) holder.imageLeftLayout.getLayoutParams();
        LinearLayout.LayoutParams lpRightImage = (LinearLayout.LayoutParams) holder.imageRightLayout.getLayoutParams();

        // Each side is sized by its own item's shape type, independent of the row's layout type.
        lpLeftImage.width = widths[leftItem.getShapeType()];
        lpLeftImage.height = heights[leftItem.getShapeType()];

        lpRightImage.width = widths[rightItem.getShapeType()];
        lpRightImage.height = heights[rightItem.getShapeType()];

        // Same tagging as bindSingleViewData, with left and right position strings.
        holder.likeLeftLayout.setTag(leftItem);
        holder.likeLeftLayout.setTag(R.id.ll_like, POSITION_LEFT);
        holder.likeRightLayout.setTag(rightItem);
        holder.likeRightLayout.setTag(R.id.ll_like, POSITION_RIGHT);
        holder.imageLeftLayout.setTag(leftItem);
        holder.imageRightLayout.setTag(rightItem);

        if (configuration.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            holder.locationLeftTv.setText(leftItem.getLocationCN());
            holder.locationRightTv.setText(rightItem.getLocationCN());
        } else {
            holder.locationLeftTv.setText(leftItem.getLocationEN());
            holder.locationRightTv.setText(rightItem.getLocationEN());
        }

        int leftDigCount = leftItem.getDigCount();
        holder.likeLeftTv.setText(SystemUtils.getLikeCountFormatted(leftDigCount));
        int rightDigCount = rightItem.getDigCount();
        holder.likeRightTv.setText(SystemUtils.getLikeCountFormatted(rightDigCount));

        if (leftItem.isHasDig()) {
            holder.likeLeftIv.setImageResource(R.mipmap.daily_ic_like_a);
            holder.likeLeftTv.setTextColor(Color.parseColor("#FFD200"));
        } else {
            holder.likeLeftIv.setImageResource(R.mipmap.daily_ic_like_n);
            holder.likeLeftTv.setTextColor(Color.parseColor("#FFFFFF"));
        }

        if (rightItem.isHasDig()) {
            holder.likeRightIv.setImageResource(R.mipmap.daily_ic_like_a);
            holder.likeRightTv.setTextColor(Color.parseColor("#FFD200"));
        } else {
            holder.likeRightIv.setImageResource(R.mipmap.daily_ic_like_n);
            holder.likeRightTv.setTextColor(Color.parseColor("#FFFFFF"));
        }

        Glide.with(mContext)
                .asBitmap()
                .load(leftItem.getCover())
                .apply(RequestOptions.placeholderOf(getPlaceHolderId(leftItem.getShapeType())))
                .into(holder.coverLeftIv);

        Glide.with(mContext)
                .asBitmap()
                .load(rightItem.getCover())
                .apply(RequestOptions.placeholderOf(getPlaceHolderId(rightItem.getShapeType())))
                .into(holder.coverRightIv);
    }

    /**
     * Sizes in pixels from screen width and padding. Example with width 1080 and padding 30: shape
     * 1 is 1020 by 340 (3:1); shape 2 is 495 square; shape 3 takes its width from a dimen, say
     * 600, and height 450 (4:3); shape 4 is 1080 - 90 - 600 = 390 wide with the same 450 height,
     * filling the rest of that row; shape 5 is 1020 by 573 (16:9, truncated).
     */
    private void calculateDimension() {

        float padding, width;

        padding = mContext.getResources().getDimension(R.dimen.daily_recommend_item_padding);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        width = dm.widthPixels;

        widths[1] = (int) (width - padding * 2);
        heights[1] = widths[1] / 3;

        // The (int) cast applies to the difference before integer division halves it; three
        // paddings are removed across a row of two, against two for a full-width shape.
        widths[2] = (int) (width - padding * 3) / 2;
        heights[2] = widths[2];

        widths[3] = (int) mContext.getResources().getDimension(R.dimen.daily_recommend_4x3_width);
        heights[3] = widths[3] * 3 / 4;

        widths[4] = (int) (width - padding * 3 - widths[3]);
        heights[4] = heights[3];

        widths[5] = widths[1];
        heights[5] = widths[5] * 9 / 16;
    }

    /**
     * The default label sits with case 2, so any unmatched type gets the 1x1 pair layout.
     */
    private int getViewId(int viewType) {
        int id;
        switch (viewType) {
            default:
            case 2:
                id = R.layout.view_recommend_normal_1x1_1x1_item;
                break;
            case 3:
                id = R.layout.view_recommend_normal_4x3_3x5_item;
                break;
            case 4:
                id = R.layout.view_recommend_normal_3x5_4x3_item;
                break;
        }
        return id;
    }

    /**
     * Shapes outside 1 to 5 keep the initial shape 1 placeholder.
     */
    private int getPlaceHolderId(int shapeType) {
        int id = R.mipmap.daily_recommend_shape_3_1;
        switch (shapeType) {
            case 1:
                id = R.mipmap.daily_recommend_shape_3_1;
                break;
            case 2:
                id = R.mipmap.daily_recommend_shape_1_1;
                break;
            case 3:
                id = R.mipmap.daily_recommend_shape_4_3;
                break;
            case 4:
                id = R.mipmap.daily_recommend_shape_3_5;
                break;
            case 5:
                id = R.mipmap.daily_recommend_shape_16_9;
                break;
        }
        return id;
    }

    /**
     * A string that fails to parse is returned unchanged. Otherwise today and yesterday become
     * localized words; older dates stay as the raw string when AirLanguageManager reports 中文 as
     * current, and become an English medium date for every other language.
     */
    private String getClassifyDateFormatted(String dateStr) {
        Date date;
        try {

            date = mDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateStr;
        }

        String res = dateStr;
        Calendar calDaily = Calendar.getInstance();
        calDaily.setTime(date);

        Calendar calToday = TimeKit.today();
        Calendar calYesterday = TimeKit.yesterday();
        if (TimeKit.isSameDay(calDaily, calToday)) {
            res = StrKit.getString(R.string.today);
        } else if (TimeKit.isSameDay(calDaily, calYesterday)) {
            res = StrKit.getString(R.string.yesterday);
        } else if (!AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
            res = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(date);
        }

        return res;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run header, footer, data. Example with header and footer shown and five display
        // entries: getItemCount is 7, position 0 is the header, 6 the footer, and 1 to 5 read
        // indices 0 to 4. A negative index, or an entry that is neither a String nor a pair item,
        // gives -1.
        int type = -1;
        if (mHeaderView != null && isShowHeaderView && position == 0) {
            type = TYPE_HEADER;
        } else if (mFooterView != null && isShowFooterView && position == getHeaderSize() + mDisplayData.size()) {
            type = TYPE_FOOTER;
        } else if (position - getHeaderSize() >= 0) {
            int p = position - getHeaderSize();
            Object data = mDisplayData.get(p);
            if (data instanceof String) {
                type = TYPE_CLASSIFY;
            } else if (data instanceof DailyRecommendPairItem) {
                // The pair item's own type value picks a single (1, 5) or pair (2 to 4) layout.
                type = ((DailyRecommendPairItem) data).getType();
            }
        }
        return type;
    }

    public boolean hasFooterView() {
        return mFooterView != null && isShowFooterView;
    }

    /**
     * Both the view and the flag must be set; getFooterSize, hasHeaderView and hasFooterView
     * repeat the same test.
     */
    private int getHeaderSize() {
        return (mHeaderView != null && isShowHeaderView) ? 1 : 0;
    }

    private int getFooterSize() {
        return (mFooterView != null && isShowFooterView) ? 1 : 0;
    }

    /**
     * Passes the last added day's date to SystemUtils.getNextDate, or null when nothing has been
     * added.
     */
    public String getNextDate() {
        String date = null;
        if (mRowData.size() != 0) {
            date = mRowData.get(mRowData.size() - 1).getDate();
        }
        return SystemUtils.getNextDate(date);
    }

    /**
     * This reports an insertion only when the header row newly appears, so the item count has
     * grown by then.
     */
    public void setHeaderView(View headerView) {
        // Because isShowHeaderView starts false, setting the view first reports nothing;
        // showHeaderView then reports the insertion.
        int oldHeaderSize = getHeaderSize();
        mHeaderView = headerView;
        if (oldHeaderSize == 0 && getHeaderSize() == 1) {
            notifyItemInserted(0);
        }
    }

    public void setFooterView(View footerView) {
        // As with setHeaderView, nothing is reported while isShowFooterView is false.
        int oldFooterSize = getFooterSize();
        mFooterView = footerView;
        // Reports the insertion at the last index only when the footer row newly appears, so the
        // count has grown.
        if (oldFooterSize == 0 && getFooterSize() == 1) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * The flag guard keeps repeated calls from reporting the removal twice.
     */
    public void hideHeaderView() {
        if (isShowHeaderView) {
            isShowHeaderView = false;
            notifyItemRemoved(0);
        }
    }

    public void showHeaderView() {
        if (!isShowHeaderView) {
            isShowHeaderView = true;
            // The flag is set before notifying, so getItemCount already includes the row.
            notifyItemInserted(0);
        }
    }

    public boolean hasHeaderView() {
        return mHeaderView != null && isShowHeaderView;
    }

    public void hideFooterView() {
        if (isShowFooterView) {
            isShowFooterView = false;
            // The flag is cleared first, so getItemCount() is the footer's old position.
            notifyItemRemoved(getItemCount());
        }
    }

    public void showFooterView() {
        if (!isShowFooterView) {
            isShowFooterView = true;
            // The flag is set first, so getItemCount() - 1 is the new footer's index.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setLikeClickListener(LikeClickListener likeClickListener) {
        this.mLikeClickListener = likeClickListener;
    }

    /**
     * Date rows get a divider, except the one right under the header at position 1. A position of
     * -1, as RecyclerView reports for a view without an adapter position, maps to type -1 and gets
     * none.
     */
    private boolean needDivider(int position) {
        return getItemViewType(position) == TYPE_CLASSIFY && !(hasHeaderView() && position == 1);
    }

    public static interface ItemClickListener {
        void onItemClick(View view, DailyRecommendItem data);
    }

    public static interface LikeClickListener {
        void onLikeClick(View view, DailyRecommendItem data);
    }

    @Override
    public int getItemCount() {
        // Display entries plus one each for a shown header and footer.
        return mDisplayData.size() + getHeaderSize() + getFooterSize();
    }

    /**
     * Reserves and paints a two-band gap above each row that needDivider picks; the RecyclerView's
     * adapter must be a DailyRecommendAdapter, since both methods cast it.
     */
    public static class MyItemDecoration extends RecyclerView.ItemDecoration {

        private int normalSpace = 0;
        private int specialSpace;
        private Paint normalPaint;
        private Paint specialPaint;

        public MyItemDecoration(Context context, int space) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            // density is truncated before multiplying: with density 2.75 and space 5 this gives
            // 10, while specialSpace multiplies first, 2.75 * 8 = 22.
            this.normalSpace = (int)dm.density * space;
            this.specialSpace = (int) (dm.density * 8);

            normalPaint = new Paint();
            specialPaint = new Paint();

            normalPaint.setColor(Color.parseColor("#f7f7f7"));
            specialPaint.setColor(Color.WHITE);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The top offset equals the two bands drawn in drawHorizontalLine, so they fill
            // exactly the reserved gap.
            int position = parent.getChildAdapterPosition(view);
            DailyRecommendAdapter adapter = (DailyRecommendAdapter) parent.getAdapter();

            {
                if (adapter.needDivider(position)) {
                    outRect.top = this.normalSpace + this.specialSpace;
                }
            }
        }

        /**
         * 注意该函数在ItemDecoration绘制在View之前，如果你的绘制区域和item view区域有重叠，注意绘制的顺序
         * */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawHorizontalLine(c, parent, state);
        }

        /**
         * For each attached child needing a divider, paints a grey band normalSpace tall ending at
         * the child's top less its bottom margin, then a white band specialSpace tall above it.
         * Example: top 500, margin 0, spaces 10 and 22 give grey from 490 to 500 and white from
         * 468 to 490.
         */
        public void drawHorizontalLine(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = 0;
            int right = parent.getWidth();

            DailyRecommendAdapter adapter = (DailyRecommendAdapter) parent.getAdapter();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (adapter.needDivider(position)) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int bottom = child.getTop() - params.bottomMargin;
                    int top = bottom - normalSpace;
                    c.drawRect(left, top, right, bottom, normalPaint);
                    c.drawRect(left, top - specialSpace, right, top, specialPaint);
                }
            }
        }
    }
}
