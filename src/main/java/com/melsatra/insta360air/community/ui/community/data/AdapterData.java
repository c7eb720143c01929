/*
 * Holds a list view's content as an ordered series of keyed sections, each an ICommunityData, and
 * maps a flat row position onto a section and an index inside it. Row positions are running sums
 * of section sizes in list order, so getItem, removeItem and getStartPosition all walk the entries
 * from the front. Sections are found, replaced or removed by key. Three paging values (page, id,
 * feed time) are kept alongside for callers to read and update.
 */
package com.melsatra.insta360air.community.ui.community.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdapterData {

    /**
     * View-type ids; a section's getType value is copied into AdapterItem.mType for each of its
     * rows.
     */
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_POST_IMAGE = 3;
    public static final int TYPE_BANNER = 4;
    public static final int TYPE_SEARCH = 5;
    public static final int TYPE_FEED = 6;
    public static final int TYPE_USER = 7;
    public static final int TYPE_GROUP_HEADER = 8;
    public static final int TYPE_EMPTY_SYNC = 9;
    public static final int TYPE_TIP = 10;
    public static final int TYPE_TAG_INFO = 11;
    public static final int TYPE_FADE_LINE = 12;
    public static final int TYPE_COMMENT = 13;
    public static final int TYPE_NOTIFICATION = 14;
    public static final int TYPE_FOLLOW = 15;
    public static final int TYPE_CONTENT_PUBLISHED = 16;
    public static final int TYPE_CONTENT_PUBLISHED_ENTRY = 17;
    public static final int TYPE_RECOMMEND_USERS = 18;

    public static final int HEADER_ID_POPULAR = 1;
    public static final int HEADER_ID_RECENT = 2;

    /**
     * Paging state kept for callers: page starts at 1, id at null and feed time at -1, and nothing
     * in this class reads them.
     */
    private int mCurrentPage = 1;
    private String mCurrentId = null;
    private long mCurrentFeedTime = -1;

    private List<CommunityDataEntry> mCommunityDataEntryList = new ArrayList<>();

    /**
     * Built fresh by getItem for one row; its fields are copied from the section at call time.
     */
    public static class AdapterItem {
        public String mKey;
        public int mSubPosition;
        public int mType;
        public int mHeaderId;
        public ICommunityData.ICommunityDataInfo mContent;
    }

    /**
     * Pairs a key with its section; lookups call equals on mKey, so every entry needs a non-null
     * key.
     */
    public class CommunityDataEntry {
        public String mKey;
        public ICommunityData mCommunityData;
    }

    public List<CommunityDataEntry> getDataList() {
        return mCommunityDataEntryList;
    }

    public int totalSize() {
        int totalSize = 0;
        for (CommunityDataEntry entry : mCommunityDataEntryList) {
            ICommunityData communityData = entry.mCommunityData;
            totalSize += communityData.size();
        }
        return totalSize;
    }

    /**
     * Walks the sections while adding up their sizes. For example, with sizes 1, 5, 1, position 3
     * skips the first section (rows 0 to 0) and lands in the second at sub-position 2. Positions
     * at or past the total size return null.
     */
    public AdapterItem getItem(int position) {
        int startPosition = 0;
        for (CommunityDataEntry entry : mCommunityDataEntryList) {
            ICommunityData communityData = entry.mCommunityData;
            if (position < startPosition + communityData.size()) {
                AdapterItem item = new AdapterItem();
                item.mKey = entry.mKey;
                item.mSubPosition = position - startPosition;
                item.mType = communityData.getType();
                item.mContent = communityData.get(position - startPosition);
                item.mHeaderId = communityData.getHeaderId();
                return item;
            }
            startPosition += communityData.size();
        }
        return null;
    }

    /**
     * Section ranges are disjoint, so at most one section loses a row; a position outside every
     * range changes nothing.
     */
    public void removeItem(int position) {
        int startPosition = 0;
        for (CommunityDataEntry entry : mCommunityDataEntryList) {
            ICommunityData communityData = entry.mCommunityData;
            // size before removal, so later entries keep their start position
            int size = communityData.size();
            if (position >= startPosition && position < startPosition + size) {
                communityData.remove(position - startPosition);
            }
            startPosition += size;
        }
    }


    /**
     * Returns the first section with an equal key, or null when none matches.
     */
    public ICommunityData get(String key) {
        for (CommunityDataEntry entry : mCommunityDataEntryList) {
            if (entry.mKey.equals(key)) {
                return entry.mCommunityData;
            }
        }
        return null;
    }

    public void addAtLast(String key, ICommunityData communityData) {
        CommunityDataEntry communityDataEntry = new CommunityDataEntry();
        communityDataEntry.mKey = key;
        communityDataEntry.mCommunityData = communityData;
        mCommunityDataEntryList.add(communityDataEntry);
    }

    /**
     * index counts sections, not rows, and follows List.add, so it must lie between 0 and the
     * section count.
     */
    public void addAt(int index, String key, ICommunityData communityData) {
        CommunityDataEntry communityDataEntry = new CommunityDataEntry();
        communityDataEntry.mKey = key;
        communityDataEntry.mCommunityData = communityData;
        mCommunityDataEntryList.add(index, communityDataEntry);
    }

    /**
     * Unlike get, this updates every entry with the key, so entries with duplicate keys all
     * receive the same section; an unknown key changes nothing.
     */
    public void set(String key, ICommunityData communityData) {
        for (CommunityDataEntry entry : mCommunityDataEntryList) {
            if (entry.mKey.equals(key)) {
                entry.mCommunityData = communityData;
            }
        }
    }

    public void remove(String key) {
        // The iterator lets matching entries be dropped during the loop without a
        // ConcurrentModificationException; every entry with the key is removed.
        Iterator<CommunityDataEntry> iterator = mCommunityDataEntryList.iterator();
        while (iterator.hasNext()) {
            CommunityDataEntry entry = iterator.next();
            if (entry.mKey.equals(key)) {
                iterator.remove();;
            }
        }
    }

    /**
     * Renames every entry with the key to future and swaps in the new section in place, so the
     * entry keeps its position in the order.
     */
    public void replace(String key, String future, ICommunityData communityData) {
        for (CommunityDataEntry entry : mCommunityDataEntryList) {
            if (entry.mKey.equals(key)) {
                entry.mKey = future;
                entry.mCommunityData = communityData;
            }
        }
    }

    /**
     * Matches by identity, not equals, and returns the number of rows before that section, or -1
     * if the section is not in the list.
     */
    public int getStartPosition(ICommunityData communityData) {
        int startPosition = 0;
        for (CommunityDataEntry entry : mCommunityDataEntryList) {
            if (entry.mCommunityData == communityData) {
                return startPosition;
            }
            startPosition += entry.mCommunityData.size();
        }
        return -1;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    public String getCurrentId() {
        return mCurrentId;
    }

    public void setCurrentId(String currentId) {
        mCurrentId = currentId;
    }

    public long getCurrentFeedTime() {
        return mCurrentFeedTime;
    }

    public void setCurrentFeedTime(long currentFeedTime) {
        mCurrentFeedTime = currentFeedTime;
    }

}
