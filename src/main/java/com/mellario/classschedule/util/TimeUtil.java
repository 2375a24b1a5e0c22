package com.mellario.classschedule.util;

import com.mellario.classschedule.App;
import com.mellario.classschedule.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    /**
     * The weekday name, from week_string_array, of a date written "year-month-day"; "" when it
     * cannot be read.
     */
    public static String getWeek(String date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date.trim()));
        } catch (ParseException e) {
            return "";
        }
        return getWeek(c);
    }

    /**
     * The weekday name, from week_string_array, of a day.
     */
    public static String getWeek(Calendar c) {
        // Calendar counts from Sunday (1); the array starts on Monday.
        return App.getContext().getResources().getStringArray(R.array.week_string_array)[(c.get(Calendar.DAY_OF_WEEK) + 5) % 7];
    }
}
