/*
 * Holds a current and a total view count, fixed by the constructor and exposed read-only.
 */
package com.melsatra.insta360air.model.fb;

public class LiveViews {

    private int curViews = 0;
    private int totalViews = 0;

    public LiveViews(int cerViews, int totalViews) {
        this.curViews = cerViews;
        this.totalViews = totalViews;
    }

    public int getCurViews() {
        return curViews;
    }

    public int getTotalViews() {
        return totalViews;
    }
}
