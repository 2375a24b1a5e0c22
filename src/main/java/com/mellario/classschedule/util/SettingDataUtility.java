/*
 * Builds the settings screen's data as an ordered list of groups, each a pair of a group title and
 * its items. The notification group's two items show the class and exam reminder state read
 * through SharePreferenceUtil. The other group's two items have empty detail text. Values are read
 * at call time, so the list must be rebuilt to show changed settings.
 */
package com.mellario.classschedule.util;

import android.content.Context;
import android.util.Pair;

import com.mellario.classschedule.R;
import com.mellario.classschedule.bean.SettingItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings list: each group is its title with its items.
 */
public class SettingDataUtility {

    public static ArrayList<Pair<String, List<SettingItem>>> getSettingData(Context context) {
        ArrayList<Pair<String, List<SettingItem>>> groups = new ArrayList<>();
        groups.add(new Pair<String, List<SettingItem>>(context.getString(R.string.setting_group_notification), Arrays.asList(
                new SettingItem(context.getString(R.string.setting_group_notification_child_class),
                        noticeText(SharePreferenceUtil.IS_CLASS_NOTICE_KEY, SharePreferenceUtil.CLASS_NOTICE_TIME_KEY)),
                new SettingItem(context.getString(R.string.setting_group_notification_child_exam),
                        noticeText(SharePreferenceUtil.IS_EXAM_NOTICE_KEY, SharePreferenceUtil.EXAM_NOTICE_TIME_KEY)))));
        groups.add(new Pair<String, List<SettingItem>>(context.getString(R.string.setting_group_other), Arrays.asList(
                new SettingItem(context.getString(R.string.setting_group_other_child_suggestions), ""),
                new SettingItem(context.getString(R.string.setting_group_other_child_rate), ""))));
        return groups;
    }

    /**
     * The stored lead time in minutes is split into hours and minutes, so 90 gives 1 and 30. With
     * the flag off, or with 0 minutes, the text is donot_notice.
     */
    private static String noticeText(String flagKey, String minutesKey) {
        int minutes = SharePreferenceUtil.getInt(minutesKey);
        return SharePreferenceUtil.getBoolean(flagKey)
                ? StringUtil.createNoticeTimeString(minutes / 60, minutes % 60)
                : ResourceUtil.getString(R.string.donot_notice);
    }
}
