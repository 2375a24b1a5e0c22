/*
 * Lazily built singleton that reads the current table's id and type from preferences on every call
 * instead of keeping them in fields, so a value written by another screen is seen at the next
 * call. getCourseTable runs a database query by that id each time.
 */
package com.mellario.classschedule;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.util.SharePreferenceUtil;
import com.mellario.classschedule.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The current course table and its type, as stored in preferences. Its first creation writes the
 * default class times: row i from (6 + i):00 to (6 + i):45, as {startHour, startMinute, endHour,
 * endMinute}.
 */
public class GlobalConfigure {
    private static GlobalConfigure instance;

    private GlobalConfigure() {
        // Defaults are written only when the stored list reads as empty, so times the user has
        // changed survive later launches.
        if (TextUtils.isEmpty((String) SharedPreferencesUtils.get(App.getContext(), "ten_class_times_list", ""))) {
            List<int[]> times = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                // Example: i = 3 gives {9, 0, 9, 45}, the period 09:00-09:45; the last row, i = 9,
                // is 15:00-15:45.
                times.add(new int[]{6 + i, 0, 6 + i, 45});
            }
            SharedPreferencesUtils.put(App.getContext(), "ten_class_times_list", new Gson().toJson(times));
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and each build an
     * instance.
     */
    public static synchronized GlobalConfigure getInstance() {
        if (instance == null) {
            instance = new GlobalConfigure();
        }
        return instance;
    }

    public int getCurrentTableType() {
        return SharePreferenceUtil.getInt("COURSE_TABLE_CURRENT");
    }

    public CourseTable getCourseTable() {
        List<CourseTable> tables = DataSupport.where("id=?",
                String.valueOf(SharePreferenceUtil.getInt("COURSE_TABLE_ID"))).find(CourseTable.class);
        // The first match is returned; when no row has that id the result is null, which
        // NotificationService.checkClasses tests before use.
        return tables.isEmpty() ? null : tables.get(0);
    }
}
