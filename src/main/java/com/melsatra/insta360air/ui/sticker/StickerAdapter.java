/*
 * Pages a ViewPager through sticker tabs. The constructor splits each tab's list of resource ids
 * into pages of eight, and each page is shown as a non-scrolling four-column grid with its own
 * GridAdapter. All pages share one selection, made of a tab index and an index into that tab's
 * list. A cell click stores the selection through setSelected and then goes to the outer listener.
 * Because getItemPosition reports every page as changed, each selection change rebuilds the shown
 * pages and refreshes their highlights. Helper methods translate between pager positions, tabs and
 * page numbers within a tab.
 */
package com.melsatra.insta360air.ui.sticker;

import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends PagerAdapter {

    public class StickerPageBean {
        // 此时是页面大类的划分
        public int mTabIndex;
        // 表示某一个大类下，真实的页码
        public int mPageIndexInTab;
        // 表示某一个大类中所有的页面数据
        public List<Integer> mStickerListByTab;
    }

    // 存储所有的数据，每8个一页，每4个一行，因此一个大类则可能有多页，
    // 每个PageBean就是某一个大类的某一页，然后存储所有某一页的数据
    private List<StickerPageBean> mSortedStickerList;
    // 保存已实例化的页面View，按页面位置索引
    private SparseArrayCompat<RecyclerView> mRecyclerViewCache;
    private GridAdapter.IOnItemClickListener mOnItemClickListener;
    /**
     * A value of -1 in both fields means nothing is selected. The position counts across the whole
     * tab list, so the same cell on different pages gives different values.
     */
    private int mSelectedTabIndex;
    private int mSelectedPositionInTab;

    public StickerAdapter(List<List<Integer>> stickerList) {
        // 每8个归为一组数据（一页），对数据进行重新排列
        mSortedStickerList = sortDataSourceList(stickerList);
        mRecyclerViewCache = new SparseArrayCompat<>();
        mSelectedTabIndex = -1;
        mSelectedPositionInTab = -1;
    }

    public void setOnItemClickListener(GridAdapter.IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setSelected(int tabIndex, int positionIndex) {
        mSelectedTabIndex = tabIndex;
        mSelectedPositionInTab = positionIndex;
        notifyDataSetChanged();
    }

    public boolean isSelected(int tabIndex, int positionIndex) {
        return mSelectedTabIndex == tabIndex && mSelectedPositionInTab == positionIndex;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-create its pages on notifyDataSetChanged.
        // This is how setSelected refreshes the highlight on pages other than the clicked one.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_sticker_sticker_grid, null);
        // Scrolling is off in both directions, so a page shows its eight cells as two fixed rows
        // of four.
        recyclerView.setLayoutManager(new GridLayoutManager(AirApplication.getInstance(), 4, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // 一页有8个，因此如果是同一类别下的不同页，则对应不同的GridAdapter
        GridAdapter gridAdapter = new GridAdapter(this, mSortedStickerList.get(position));
        gridAdapter.setOnItemClickListener(new GridAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int tabIndex, int positionInTab, List<Integer> stickerList) {
                // The selection is stored before the outer listener runs, so the listener already
                // sees it through isSelected.
                setSelected(tabIndex, positionInTab);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(tabIndex, positionInTab, stickerList);
                }
            }
        });
        recyclerView.setAdapter(gridAdapter);
        // Cached by pager position so that destroyItem can find the view to remove.
        mRecyclerViewCache.put(position, recyclerView);
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RecyclerView recyclerView = mRecyclerViewCache.get(position);
        mRecyclerViewCache.remove(position);
        container.removeView(recyclerView);
    }

    @Override
    public int getCount() {
        return mSortedStickerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * getPageLocationByPosition
     *
     * @param position 当前位于总的ViewPager中，第几个View
     */
    public int[] getPageLocationByPosition(int position) {
        // 获取到当前Page所属的Tab位置
        int tabIndex = mSortedStickerList.get(position).mTabIndex;
        // Relies on a tab's pages being contiguous, which sortDataSourceList ensures. Example:
        // tabs of 10 and 20 stickers give pages 0–1 and 2–4. Position 3 has tab 1, pageBegin 2 and
        // pageCount 3, so the method returns {1, 3}.
        int pageCount = 0;
        int pageBegin = -1;
        // 计算出某一组tab中所拥有的页面
        for (int i = 0; i < mSortedStickerList.size(); i++) {
            if (mSortedStickerList.get(i).mTabIndex == tabIndex) {
                if (pageBegin < 0) {
                    pageBegin = i;
                }
                pageCount++;
            }
        }
        // 最终返回了当前Page在所属Tab中的页码，以及该Tab的页面总数
        return new int[]{position - pageBegin, pageCount};
    }

    /**
     * Returns the pager position of a tab's first page. In the example above, tab 1 gives 2. It
     * returns 0 when no page has that tab, for example an empty or unknown tab.
     */
    public int getPositonByTabIndex(int tabIndex) {
        for (int i = 0; i < mSortedStickerList.size(); i++) {
            if (mSortedStickerList.get(i).mTabIndex == tabIndex) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Throws for a position outside the page list.
     */
    public int getTabIndexByPositon(int postion) {
        return mSortedStickerList.get(postion).mTabIndex;
    }

    private List<StickerPageBean> sortDataSourceList(List<List<Integer>> dataSourceList) {
        List<StickerPageBean> sortedList = new ArrayList<>();
        for (int i = 0; i < dataSourceList.size(); i++) {
            // 如果包含的Sticker不足8的倍数，则填满为8的倍数
            List<Integer> sortList = fillUnfullList(dataSourceList.get(i));
            // 一个大类中，所有的图表总数除8，代表有多少页新的页数据（真实的页数为从0开始）
            int totalPage = sortList.size() / 8;
            // Example: 10 stickers are padded to 16, which gives pages 0 and 1. An empty tab gives
            // no pages, so its index never appears in the list.
            for (int j = 0; j < totalPage; j++) {
                StickerPageBean everyPageBean = new StickerPageBean();
                // 大类的数据
                everyPageBean.mTabIndex = i;
                // 真实的页数据
                everyPageBean.mPageIndexInTab = j;
                // 某一个Tab所属的数据源
                everyPageBean.mStickerListByTab = sortList;
                // All pages of a tab point at the same padded list, which GridAdapter indexes with
                // page * 8 + position.
                sortedList.add(everyPageBean);
            }
        }
        // 最终存储的是所有Sticker的信息
        return sortedList;
    }

    /**
     * 当非8的倍数的时，填充[-1]
     */
    private ArrayList<Integer> fillUnfullList(List<Integer> srcList) {
        // Copies into a new list, which leaves the caller's list unchanged.
        ArrayList<Integer> newList = new ArrayList<>();
        for (int i = 0; i < srcList.size(); i++) {
            newList.add(srcList.get(i));
        }
        // Pads with -1 up to the next multiple of eight. A size already divisible by eight,
        // including zero, gets no padding.
        while (newList.size() % 8 != 0) {
            newList.add(-1);
        }
        return newList;
    }

}
