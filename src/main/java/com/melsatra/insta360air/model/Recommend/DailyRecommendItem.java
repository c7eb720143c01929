/*
 * Holds one daily recommended share as a plain bean filled through its setters. getShapeType turns
 * the free-form shape text into one of the layout constants of DailyRecommendPairItem. Counts the
 * server leaves out read as 0 when set through the Integer overload.
 */
package com.melsatra.insta360air.model.Recommend;

import java.io.Serializable;

/**
 * One daily recommended share as listed by RecommendApi.getDailyRecommends. The server's shape
 * text ("3:1", "1x1", "4_3", "3*5", "16:9", any separator) decides the row layout through
 * getShapeType.
 */
public class DailyRecommendItem implements Serializable {

    private Long id;
    private String date;
    private String shape;
    private String type;
    private int orderIndex;
    private int digCount;
    private String url;
    private String shareId;
    private String cover;
    private boolean hasDig;
    private String titleCN;
    private String titleEN;
    private String locationCN;
    private String locationEN;
    private boolean disabled;
    private int viewCount;
    private String createTime;
    private String shareType;
    private String thumb;
    /**
     * Kept apart from thumb; both are stored exactly as given.
     */
    private String thumb_start;

    /**
     * One of the DailyRecommendPairItem shape constants; a missing or unknown shape counts as a
     * full-width 3:1 item.
     */
    public int getShapeType() {
        if (shape != null) {
            // Splitting on runs of non-digits accepts any separator: "16:9", "16x9" and "16*9" all
            // give ["16", "9"]. Java drops trailing empty parts, so "4:3:" still gives two sides,
            // but a leading non-digit as in "a4:3" gives an empty first part and three sides.
            String[] sides = shape.trim().split("\\D+");
            if (sides.length == 2) {
                // Rebuilds the text with a colon so one switch covers every separator; for
                // example, "3*5" becomes "3:5". Sides with leading zeros such as "04:03" match no
                // case.
                String key = sides[0] + ":" + sides[1];
                switch (key) {
                    case "3:1":
                        return DailyRecommendPairItem.Pair_3X1;
                    case "1:1":
                        return DailyRecommendPairItem.Pair_1X1_1X1;
                    case "4:3":
                        return DailyRecommendPairItem.Pair_4X3_3X5;
                    case "3:5":
                        return DailyRecommendPairItem.Pair_3X5_4X3;
                    case "16:9":
                        return DailyRecommendPairItem.Pair_16X9;
                }
            }
        }
        // Reached for null shape text, a count of sides other than two, or a ratio with no case,
        // so every item still gets a row layout.
        return DailyRecommendPairItem.Pair_3X1;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getDigCount() {
        return digCount;
    }

    public void setDigCount(int digCount) {
        this.digCount = digCount;
    }

    /**
     * Overload for a boxed count, so a count the server leaves out becomes 0 instead of failing on
     * unboxing.
     */
    public void setDigCount(Integer digCount) {
        this.digCount = digCount == null ? 0 : digCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isHasDig() {
        return hasDig;
    }

    public void setHasDig(boolean hasDig) {
        this.hasDig = hasDig;
    }

    public String getTitleCN() {
        return titleCN;
    }

    public void setTitleCN(String titleCN) {
        this.titleCN = titleCN;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public void setTitleEN(String titleEN) {
        this.titleEN = titleEN;
    }

    public String getLocationCN() {
        return locationCN;
    }

    public void setLocationCN(String locationCN) {
        this.locationCN = locationCN;
    }

    public String getLocationEN() {
        return locationEN;
    }

    public void setLocationEN(String locationEN) {
        this.locationEN = locationEN;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb_start() {
        return thumb_start;
    }

    public void setThumb_start(String thumb_start) {
        this.thumb_start = thumb_start;
    }
}
