package com.mellario.classschedule.util;

import com.mellario.classschedule.R;

import java.util.Locale;

public class StringUtil {

    /**
     * A class period from its start and length in minutes: periods(480, 90) is "08:00-09:30".
     */
    public static String periods(int startMinutes, int durationMinutes) {
        int end = startMinutes + durationMinutes;
        return String.format(Locale.getDefault(), "%02d:%02d-%02d:%02d",
                startMinutes / 60, startMinutes % 60, end / 60, end % 60);
    }

    /**
     * A reminder's lead time as text; no lead time at all reads as donot_notice.
     */
    public static String createNoticeTimeString(int hour, int minute) {
        if (hour == 0 && minute == 0) {
            return ResourceUtil.getString(R.string.donot_notice);
        }
        return String.format(ResourceUtil.getString(R.string.notice_time), hour, minute);
    }
}
