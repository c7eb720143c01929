/*
 * One display row of daily recommendations: a layout type and the one or two items that
 * DailyRecommend places in it, in list order. The constants 1 to 5 name the row layouts.
 * DailyRecommend uses Pair_3X1 for every item left without a matching partner.
 */
package com.melsatra.insta360air.model.Recommend;

import java.util.ArrayList;
import java.util.List;

public class DailyRecommendPairItem {
    public static final int Pair_3X1 = 1;
    public static final int Pair_1X1_1X1 = 2;
    public static final int Pair_4X3_3X5 = 3;
    public static final int Pair_3X5_4X3 = 4;
    public static final int Pair_16X9 = 5;
    private int type;
    private List<DailyRecommendItem> items = new ArrayList<>();


    public DailyRecommendPairItem(int type) {
        this.type = type;
    }

    public void addItem(DailyRecommendItem item) {
        items.add(item);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<DailyRecommendItem> getItems() {
        return items;
    }

    public void setItems(List<DailyRecommendItem> items) {
        this.items = items;
    }

}
