/*
 * Runs a self-rescheduling check on the main thread. onStartCommand cancels any pending check and
 * runs one at once, and each check posts the next one a minute later until it finds both reminder
 * switches off, when the service stops itself. Class checks compare each time slot's start, in
 * minutes of the day, with now; exam checks build a full date from the exam's Time. A per-slot and
 * per-exam alreadyNotice flag, saved to the database, keeps each from being told twice.
 */
package com.mellario.classschedule;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.mellario.classschedule.bean.AddCourseTimeItem;
import com.mellario.classschedule.bean.Course;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.bean.Exam;
import com.mellario.classschedule.bean.Time;
import com.mellario.classschedule.util.SharePreferenceUtil;
import com.mellario.classschedule.util.TimeUtil;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.litepal.crud.DataSupport;

/**
 * Class and exam reminders: while either is switched on, checks once a minute for classes of the
 * current table starting today and exams due within the stored lead time, and tells each once
 * (a class once on each of its weekdays).
 */
public class NotificationService extends Service {
    private static final String CHANNEL_ID = "reminders";
    /**
     * One minute in milliseconds, matching the minute resolution the checks work in.
     */
    private static final long CHECK_INTERVAL = 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NotificationManager mManager;
    /**
     * Incremented before each notify, so each reminder gets its own id and none replaces an
     * earlier one while the service lives.
     */
    private int mNotificationId;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            boolean classNotice = SharePreferenceUtil.getBoolean(SharePreferenceUtil.IS_CLASS_NOTICE_KEY);
            boolean examNotice = SharePreferenceUtil.getBoolean(SharePreferenceUtil.IS_EXAM_NOTICE_KEY);
            if (!classNotice && !examNotice) {
                // Returning without posting ends the cycle; a later start runs it again.
                stopSelf();
                return;
            }
            Calendar now = Calendar.getInstance();
            now.set(Calendar.SECOND, 0);
            // checkExams clones this Calendar, so its due time shares these zeroed fields.
            now.set(Calendar.MILLISECOND, 0);
            if (classNotice) {
                checkClasses(now);
            }
            if (examNotice) {
                checkExams(now);
            }
            // Posted only at the end of a check that went on; removeCallbacks in onStartCommand
            // and onDestroy keeps at most one post pending.
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notice_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start checks at once and restarts the minute cycle.
        mHandler.removeCallbacks(mCheck);
        mCheck.run();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the cycle.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCheck);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Whether something starting in minutesUntil minutes is within the lead time. */
    static boolean isDue(long minutesUntil, int lead) {
        // Both ends are inclusive: with lead 10, a start 10 or 0 minutes away is due, while one
        // already begun (negative) is not.
        return minutesUntil >= 0 && minutesUntil <= lead;
    }

    private void checkClasses(Calendar now) {
        CourseTable table = GlobalConfigure.getInstance().getCourseTable();
        if (table == null) {
            return;
        }
        int lead = SharePreferenceUtil.getInt(SharePreferenceUtil.CLASS_NOTICE_TIME_KEY);
        String today = TimeUtil.getWeek(now);
        // Minutes since midnight, the scale slot.getStartTime() is subtracted on: 08:30 is 510.
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (Course course : table.getCourseItems()) {
            for (AddCourseTimeItem slot : course.getTimeItems()) {
                if (!today.equals(slot.getWeekDay()) && slot.isAlreadyNotice()) {
                    // A weekly class: off its weekday the mark goes, so that its next occurrence is told.
                    slot.setAlreadyNotice(false);
                    slot.save();
                } else if (today.equals(slot.getWeekDay()) && !slot.isAlreadyNotice()
                        && isDue(slot.getStartTime() - nowMinutes, lead)) {
                    notify(course.getCourseName(), slot.getSubTitle());
                    slot.setAlreadyNotice(true);
                    slot.save();
                }
            }
        }
    }

    private void checkExams(Calendar now) {
        int lead = SharePreferenceUtil.getInt(SharePreferenceUtil.EXAM_NOTICE_TIME_KEY);
        for (Exam exam : DataSupport.findAll(Exam.class, false)) {
            Time time = exam.getTime();
            // Exams without a time are skipped, and a told exam stays skipped, since nothing here
            // clears its flag.
            if (time == null || exam.isAlreadyNotice()) {
                continue;
            }
            Calendar due = (Calendar) now.clone();
            // Calendar months count from zero, so the stored month is lowered by one: month 6
            // becomes index 5, June.
            due.set(time.getYear(), time.getMonth() - 1, time.getDay(), time.getHour(), time.getMinute());
            // The difference is floored to whole minutes: an exam two days away gives 2880,
            // outside any smaller lead; one 30 minutes past gives -30 and is not due.
            if (isDue(TimeUnit.MILLISECONDS.toMinutes(due.getTimeInMillis() - now.getTimeInMillis()), lead)) {
                notify(exam.getName(), exam.getPlace());
                exam.setAlreadyNotice(true);
                exam.save();
            }
        }
    }

    private void notify(String title, String text) {
        // The channel this builder names is created in onCreate, which runs before onStartCommand
        // and so before any check.
        mManager.notify(++mNotificationId, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.second_icon_time)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build());
    }
}
