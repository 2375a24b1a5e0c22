/*
 * Typed get and put helpers over the same preferences file as SharedPreferencesUtils, so values
 * written by either class are seen by the other.
 */
package com.mellario.classschedule.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellario.classschedule.App;

/**
 * The app's settings, read and written through the application context.
 */
public class SharePreferenceUtil {
    public static final String IS_CLASS_NOTICE_KEY = "IS_CLASS_NOTICE_KEY";
    public static final String CLASS_NOTICE_TIME_KEY = "CLASS_NOTICE_TIME_KEY";
    public static final String IS_EXAM_NOTICE_KEY = "IS_EXAM_NOTICE_KEY";
    public static final String EXAM_NOTICE_TIME_KEY = "EXAM_NOTICE_TIME_KEY";

    /**
     * A missing int reads as 0 and a missing boolean as false. Writes use apply, so they are saved
     * in the background.
     */
    private static SharedPreferences preferences() {
        return App.getContext().getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }
}
