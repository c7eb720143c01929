/*
 * Turns a millisecond timestamp into a relative, localized label for message lists. Today's times
 * show as "just now", minutes ago or HH:mm, the previous day as yesterday plus HH:mm, the rest of
 * the year as MM-dd HH:mm, and other years as a full date. Year, month and day come from the
 * deprecated Date getters in the default time zone.
 */
package com.melsatra.insta360.message.utils;

import com.melsatra.insta360.message.MessageManager;
import com.melsatra.message.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class  TimeUtils {
    public static String getDefaultTimeFormat(long time) {
        String format = "yyyy-MM-dd HH:mm:ss";
        Date thenDate = new Date(time);
        Date nowDate = new Date();
        long timeDiff = nowDate.getTime() - time;

        // Any timestamp from another year gets the full date-time form.
        if (thenDate.getYear() != nowDate.getYear()) {
            DateFormat formatter = new SimpleDateFormat(format);
            return formatter.format(thenDate);
        }

        if ((thenDate.getMonth() == nowDate.getMonth()) && (thenDate.getDate() == nowDate.getDate())) {
            // Also catches future timestamps, whose negative difference is at most 60000 ms.
            if (timeDiff <= 60000) {
                return MessageManager.getInstance().getContext().getString(R.string.just_now);
            } else if (timeDiff > 60000 && timeDiff <= 300000) {
                // The cast applies before integer division, which truncates. For example, 210000
                // ms gives 3, so the label reads as 3 minutes ago, and the largest value here,
                // 300000 ms, gives 5.
                int diff = (int) timeDiff / 60000;
                return MessageManager.getInstance().getContext().getString(R.string.mins_ago, diff);
            } else {
                DateFormat formatter = new SimpleDateFormat("HH:mm");
                return formatter.format(thenDate);
            }
        } else if (thenDate.getMonth() == nowDate.getMonth() && ((nowDate.getDate() - thenDate.getDate() == 1))) {
            DateFormat formatter = new SimpleDateFormat("HH:mm");
            return MessageManager.getInstance().getContext().getString(R.string.yesterday) + " " + formatter.format(thenDate);
        } else {
            DateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
            return formatter.format(thenDate);
        }
    }
}
