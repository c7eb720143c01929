/*
 * Groups one day's recommended items into display rows. The constructor walks the item list once,
 * and each item's shape type decides whether it takes a row alone or joins the next item. A paired
 * item consumes the following index, so each item lands in exactly one row and the input order is
 * kept. Items whose partner is missing, and unknown shapes, fall back to a single-item Pair_3X1
 * row.
 */
package com.melsatra.insta360air.model.Recommend;

import java.util.ArrayList;
import java.util.List;

public class DailyRecommend {
    private String date;
    private List<DailyRecommendPairItem> pairItems;

    /**
     * dailyRecommendItemList must be non-null; an empty list yields an empty pairItems.
     */
    public DailyRecommend(String data, List<DailyRecommendItem> dailyRecommendItemList) {
        this.date = data;
        pairItems = new ArrayList<>();
        for (int i = 0; i < dailyRecommendItemList.size(); i++) {
            DailyRecommendItem item = dailyRecommendItemList.get(i);
            DailyRecommendPairItem pairItem;
            switch (item.getShapeType()) {
                // A 16X9 item always gets a row to itself.
                case DailyRecommendPairItem.Pair_16X9:
                    pairItem = new DailyRecommendPairItem(DailyRecommendPairItem.Pair_16X9);
                    pairItem.addItem(item);
                    pairItems.add(pairItem);
                    break;
                case DailyRecommendPairItem.Pair_4X3_3X5:
                    int nextIndex = i + 1;
                    // Example with shapes [3, 4, 3, 5]: items 0 and 1 form a Pair_4X3_3X5 row.
                    // Item 2 is followed by a 5, so it becomes a Pair_3X1 row. Item 3 becomes a
                    // Pair_16X9 row, giving three rows in all.
                    if (nextIndex < dailyRecommendItemList.size() && dailyRecommendItemList.get(nextIndex).getShapeType() == DailyRecommendPairItem.Pair_3X5_4X3) {
                        pairItem = new DailyRecommendPairItem(DailyRecommendPairItem.Pair_4X3_3X5);
                        pairItem.addItem(item);
                        pairItem.addItem(dailyRecommendItemList.get(nextIndex));
                        pairItems.add(pairItem);
                        // Moving i onto the partner makes the loop's i++ skip it, so the partner
                        // is not placed a second time.
                        i = nextIndex;

                    } else {
                        pairItem = new DailyRecommendPairItem(DailyRecommendPairItem.Pair_3X1);
                        pairItem.addItem(item);
                        pairItems.add(pairItem);
                    }
                    break;
                case DailyRecommendPairItem.Pair_3X5_4X3:
                    int nextNextIndex = i + 1;
                    // Mirror of the case above: a 3X5_4X3 item pairs only with an immediately
                    // following 4X3_3X5 item.
                    if (nextNextIndex < dailyRecommendItemList.size() && dailyRecommendItemList.get(nextNextIndex).getShapeType() == DailyRecommendPairItem.Pair_4X3_3X5) {
                        pairItem = new DailyRecommendPairItem(DailyRecommendPairItem.Pair_3X5_4X3);
                        pairItem.addItem(item);
                        pairItem.addItem(dailyRecommendItemList.get(nextNextIndex));
                        pairItems.add(pairItem);
                        i = nextNextIndex;

                    } else {
                        pairItem = new DailyRecommendPairItem(DailyRecommendPairItem.Pair_3X1);
                        pairItem.addItem(item);
                        pairItems.add(pairItem);
                    }
                    break;
                case DailyRecommendPairItem.Pair_1X1_1X1:
                    int nextNextNextIndex = i + 1;
                    // Two consecutive 1X1 items share a row; with [2, 2, 2] the first two form a
                    // Pair_1X1_1X1 row and the third stands alone as Pair_3X1.
                    if (nextNextNextIndex < dailyRecommendItemList.size() && dailyRecommendItemList.get(nextNextNextIndex).getShapeType() == DailyRecommendPairItem.Pair_1X1_1X1) {
                        pairItem = new DailyRecommendPairItem(DailyRecommendPairItem.Pair_1X1_1X1);
                        pairItem.addItem(item);
                        pairItem.addItem(dailyRecommendItemList.get(nextNextNextIndex));
                        pairItems.add(pairItem);
                        i = nextNextNextIndex;

                    } else {
                        pairItem = new DailyRecommendPairItem(DailyRecommendPairItem.Pair_3X1);
                        pairItem.addItem(item);
                        pairItems.add(pairItem);
                    }
                    break;
                case DailyRecommendPairItem.Pair_3X1:
                // Any shape value outside 1 to 5 is treated like Pair_3X1.
                default:
                    pairItem = new DailyRecommendPairItem(DailyRecommendPairItem.Pair_3X1);
                    pairItem.addItem(item);
                    pairItems.add(pairItem);
            }
        }
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<DailyRecommendPairItem> getPairItems() {
        return pairItems;
    }

    public void setPairItems(List<DailyRecommendPairItem> pairItems) {
        this.pairItems = pairItems;
    }
}
