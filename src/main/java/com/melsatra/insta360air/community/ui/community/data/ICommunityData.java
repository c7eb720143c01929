/*
 * Contract shared by every list section here: a fixed type code, a row count, per-position info
 * access and a visibility flag.
 */
package com.melsatra.insta360air.community.ui.community.data;

public interface ICommunityData {

    int getType();

    int size();

    ICommunityDataInfo get(int position);

    void remove(int position);

    void setVisible(boolean isVisible);

    boolean isVisible();

    int getHeaderId();

    interface ICommunityDataInfo {
    }
}
