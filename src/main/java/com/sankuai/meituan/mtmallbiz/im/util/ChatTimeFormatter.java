/*
 * Formats a millisecond timestamp for chat: hour and minute for today, the word for yesterday,
 * month and day within the current year, and the full date otherwise.
 */
package com.sankuai.meituan.mtmallbiz.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChatTimeFormatter {

    public static String formatChatDate(long t) {
        Calendar now = Calendar.getInstance();
        // Calendar fields 5, 2 and 1 are DATE, MONTH and YEAR.
        final int today = now.get(5);
        final int currentMonth = now.get(2);
        final int currentYear = now.get(1);
        Calendar tar = Calendar.getInstance();
        tar.setTimeInMillis(t);
        String pattern;
        if (tar.get(1) == currentYear && tar.get(2) == currentMonth && tar.get(5) == today) {
            pattern = "HH:mm";
        } else {
            // 昨天可能落在上个月或上一年
            Calendar yesterday = Calendar.getInstance();
            // Example: on March 1 this rolls back to the last day of February, and comparing year,
            // month and day together still matches it.
            yesterday.add(5, -1);
            if (tar.get(1) == yesterday.get(1) && tar.get(2) == yesterday.get(2) && tar.get(5) == yesterday.get(5)) {
                return "昨天";
            }
            pattern = tar.get(1) == currentYear ? "MM-dd" : "yyyy-MM-dd";
        }
        // Uses the device's default locale and time zone.
        return new SimpleDateFormat(pattern).format(t);
    }
}
