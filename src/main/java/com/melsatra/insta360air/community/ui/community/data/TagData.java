/*
 * Holds at most one tag header row for the community feed. The row exists only after
 * setTagDataInfo has been given a non-null TagDataInfo, which wraps a TagInfoBean for the view
 * that draws it.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.ui.community.bean.TagInfoBean;

public class TagData implements ICommunityData {
    private TagDataInfo mTagDataInfo;


    @Override
    public int getType() {
        return 11;
    }

    @Override
    public int size() {
        // The count follows the stored info, not the visibility methods: null gives 0 rows, any
        // object gives 1.
        return mTagDataInfo == null ? 0 : 1;
    }

    @Override
    public ICommunityDataInfo get(int position) {
        // Returns the stored info for any position, or null before setTagDataInfo.
        return mTagDataInfo;
    }

    @Override
    public void remove(int position) {

    }

    @Override
    public void setVisible(boolean isVisible) {

    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    public void setTagDataInfo(TagDataInfo tagDataInfo) {
        // Passing null removes the row again, because size then drops to 0.
        this.mTagDataInfo = tagDataInfo;
    }

    /**
     * Static nested class, so it can be built without a TagData instance, for example before being
     * handed to setTagDataInfo.
     */
    public static class TagDataInfo implements ICommunityDataInfo {
        private TagInfoBean mTagInfoBean;

        public TagDataInfo(TagInfoBean tagInfoBean) {
            this.mTagInfoBean = tagInfoBean;
        }

        public TagInfoBean getTagInfoBean() {
            return mTagInfoBean;
        }
    }
}
