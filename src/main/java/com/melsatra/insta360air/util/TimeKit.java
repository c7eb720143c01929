package com.melsatra.insta360air.util;

import java.util.Calendar;

/**
 * Day comparisons for the "today" and "yesterday" headings.
 */
public class TimeKit {

    /**
     * The start of the current day.
     */
    public static Calendar today() {
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY is used rather than HOUR so an afternoon time also goes to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The start of the day before today.
     */
    public static Calendar yesterday() {
        Calendar calendar = today();
        // DAY_OF_YEAR crosses the year boundary, e.g. on 1 January this gives 31 December of the
        // year before.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar;
    }

    /**
     * Both fields are read in each calendar's own time zone, so calendars in different zones
     * compare their local days.
     */
    public static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
