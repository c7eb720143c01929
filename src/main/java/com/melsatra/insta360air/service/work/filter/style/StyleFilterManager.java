/*
 * Singleton list of style filters, with the original entry pinned first and the rest ordered by
 * last use time, newest first. recordFilterUsing stores the current time in AppValue under a
 * per-filter key, and sortFilters reads those times into a map and reorders the list in place. The
 * order changes only when sortFilters runs, and the same list object is always returned.
 */
package com.melsatra.insta360air.service.work.filter.style;

import com.melsatra.insta360air.app.AppValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyleFilterManager {

    private static StyleFilterManager instance = new StyleFilterManager();
    private List<StyleFilter> filters;
    /**
     * Last-use time in milliseconds for each filter, 0 when none is recorded. It is rebuilt on
     * every sort and read by MyComparator.
     */
    private Map<StyleFilter, Long> styleFilterCountMap;

    public static StyleFilterManager getInstance() {
        return instance;
    }

    private StyleFilterManager() {
        filters = new ArrayList<>();
        filters.add(new Filter_original());
        filters.add(new Filter_sketch());
        filters.add(new Filter_rise());
        filters.add(new Filter_hudson());
        filters.add(new Filter_xproii());
        filters.add(new Filter_walden());
        filters.add(new Filter_inkwell());
        filters.add(new Filter_sierra());
        filters.add(new Filter_hefe());
        filters.add(new Filter_sutro());
        sortFilters();
    }

    public void sortFilters() {
        // Assumes the original entry sits at index 0. Taking it out keeps it out of the sort, and
        // reinserting it puts it back first.
        StyleFilter original = filters.remove(0);
        initFilterCount();
        Collections.sort(filters, new MyComparator());
        filters.add(0, original);
    }

    private void initFilterCount() {
        styleFilterCountMap = new HashMap<>();
        for (StyleFilter styleFilter : filters) {
            String appValueKey = getAppValueKey(styleFilter);
            // Unused filters read 0 and so sort last; with times 900 and 500, the 900 filter comes
            // before the 500 one.
            long count = AppValue.getAsLong(appValueKey, 0L);
            styleFilterCountMap.put(styleFilter, count);
        }
    }

    public List<StyleFilter> getSupportedFilters() {
        return getSupportedFilters(false);
    }

    public List<StyleFilter> getSupportedFilters(boolean sort) {
        if (sort) {
            sortFilters();
        }
        return filters;
    }

    public StyleFilter findByName(String filterName) {
        for (StyleFilter styleFilter : filters) {
            if (styleFilter.getFilterName().equals(filterName)) {
                return styleFilter;
            }
        }
        // An unknown name falls back to the first entry, which is the original filter.
        return filters.get(0);
    }

    public void recordFilterUsing(StyleFilter styleFilter) {
        String appValueKey = getAppValueKey(styleFilter);
        long useTime = System.currentTimeMillis();
        AppValue.set(appValueKey, String.valueOf(useTime));
    }

    private String getAppValueKey(StyleFilter styleFilter) {
        // For the original entry the key is FILTER_USE_TIME_original.
        return "FILTER_USE_TIME_" + styleFilter.getFilterName();
    }

    private class MyComparator implements Comparator<StyleFilter> {

        @Override
        public int compare(StyleFilter o1, StyleFilter o2) {
            if (o1 instanceof Filter_original) {
                return 1;
            }
            long use_time_1 = styleFilterCountMap.get(o1);
            long use_time_2 = styleFilterCountMap.get(o2);
            // Newer times come first. Equal times compare as equal.
            return Long.compare(use_time_2, use_time_1);
        }

    }

}
