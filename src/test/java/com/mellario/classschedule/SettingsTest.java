/*
 * Robolectric tests of the reminder settings, on the home settings tab and in the schedule's
 * settings list, and of NotificationService, which posts class and exam reminders. setUp clears
 * process-wide statics and moves the default time zone so that local time is about noon. It then
 * saves one course table, stores its id and sets lead times of 30 minutes for classes and 60 for
 * exams. The helpers save course slots and exams at times measured from `now`, start the service
 * and read back the titles of posted notifications. links() checks the rate and feedback rows the
 * same way on both settings screens.
 */
package com.mellario.classschedule;

import static com.afollestad.materialdialogs.DialogAction.*;
import static com.mellario.classschedule.NotificationService.isDue;
import static com.mellario.classschedule.util.SharePreferenceUtil.*;
import static com.mellario.classschedule.util.StringUtil.createNoticeTimeString;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.lafonapps.common.feedback.activity.FeedbackInputActivity;
import com.mellario.classschedule.activity.*;
import com.mellario.classschedule.bean.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Calendar now;
    private int minutes;
    private int table;
    private Activity screen;

    @Before
    public void setUp() {
        // This must run before anything is saved: otherwise the ORM's open database and the
        // GlobalConfigure instance left by an earlier test would carry into this one.
        Screens.freshProcess();
        // Local time is made about noon, so that the slots below fall within today.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        // Read after the zone change, so `now` is in the shifted local time. For example, at 03:20
        // UTC the zone becomes GMT+9, which gives a local time of 12:20.
        now = Calendar.getInstance();
        // Minutes since local midnight, about 12 * 60 + m (12:20 gives 740), so offsets of up to
        // ±40 minutes stay within today.
        minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        CourseTable t = new CourseTable("T", 0, false);
        t.save();
        table = t.getCourseTableId();
        // The saved table becomes the current one, and slot() gives each course this same id.
        putInt("COURSE_TABLE_ID", table);
        putBoolean(IS_CLASS_NOTICE_KEY, true);
        // These two lead times are what the tests first expect to read as "0 h 30 min before" and
        // "1 h 0 min before".
        putInt(CLASS_NOTICE_TIME_KEY, 30);
        putBoolean(IS_EXAM_NOTICE_KEY, true);
        putInt(EXAM_NOTICE_TIME_KEY, 60);
    }

    /** Home settings show stored lead times; the picker stores one or none and starts the service. */
    @Test
    public void homeReminders() {
        settingsTab();
        // Both rows are joined with a space, so one assert checks both.
        assertEquals("0 h 30 min before 1 h 0 min before", text(R.id.tv_class_time_set) + " " + text(R.id.tv_examination_time_set));
        click(v(R.id.rl_class_time));
        // The pickers are set to 1 h and 45 min and confirmed, which stores 1 * 60 + 45 = 105 and
        // turns class reminders on.
        pick(1, 45, POSITIVE);
        assertEquals("1 h 45 min before true 105", text(R.id.tv_class_time_set) + " " + getBoolean(IS_CLASS_NOTICE_KEY) + " " + getInt(CLASS_NOTICE_TIME_KEY));
        click(v(R.id.rl_examination_time));
        // Cancelling the dialog turns exam reminders off, which shows as "Don't remind".
        pick(2, 0, NEGATIVE);
        assertEquals("Don't remind false", text(R.id.tv_examination_time_set) + " " + getBoolean(IS_EXAM_NOTICE_KEY));
        // Each of the two confirmed pickers started NotificationService once, so two
        // started-service intents are taken in order.
        assertService(2);
    }

    /** Blocked notifications lead to system settings; rate opens a market, opinion feedback. */
    @Test
    public void homeBlockedRateOpinion() {
        // Posting notifications is set to ignored for this app's uid, so the class row shows a
        // dialog instead of the picker.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_POST_NOTIFICATION,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        settingsTab();
        click(v(R.id.rl_class_time));
        dialog().getActionButton(POSITIVE).performClick();
        // This is the local next(), which returns the intent without opening a screen.
        Intent settings = next();
        // The action and the package extra are compared as one joined string.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS + app.getPackageName(), settings.getAction() + settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        links(() -> click(v(R.id.rl_evaluation)), () -> click(v(R.id.rl_opinion)));
    }

    /** The schedule's settings list stays open, sets reminders, links out, returns to the grid. */
    @Test
    public void scheduleSettings() {
        screen = Screens.start(MainActivity.class);
        v(R.id.grid_menu_button).performClick();
        // The grid menu opens a dialog, and its dialog_set item opens the settings list.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_set));
        ExpandableListView list = v(R.id.my_expandableListView);
        // tap() also checks that both groups stay expanded after every click.
        tap(list, 0);
        // The texts of the visible rows, in layout order: the class row is at child position 1 and
        // the exam row at position 2.
        assertEquals("[Notifications, Class reminder, 0 h 30 min before, Exam reminder, 1 h 0 min before, Other, Suggestions]",
                Screens.texts(list).toString());
        tap(list, 1);
        pick(0, 20, POSITIVE);
        tap(list, 2);
        pick(0, 20, NEGATIVE);
        // subList(2, 5) covers the class lead text, the exam label and the exam lead text.
        assertEquals("[0 h 20 min before, Exam reminder, Don't remind]", Screens.texts(list).subList(2, 5).toString());
        assertEquals("20 false", getInt(CLASS_NOTICE_TIME_KEY) + " " + getBoolean(IS_EXAM_NOTICE_KEY));
        assertService(2);
        // In this list, rate is the row at position 5 and feedback the row at position 4.
        links(() -> tap(list, 5), () -> tap(list, 4));
        click(v(R.id.set_back_button));
        assertNotNull(v(R.id.grid_menu_button));
    }

    /** A class slot today and an exam, due within their lead times, are told once; the class again on its next weekday. */
    @Test
    public void remindsOnce() {
        // Starts 10 minutes from now, inside the 30-minute class lead.
        slot("Chemistry", 0, minutes + 10);
        // Starts in 20 minutes, inside the 60-minute exam lead.
        exam("Biology", 20);
        start();
        // Saved after the service started, so only a later check can post it.
        exam("Art", 25);
        // Moving the clock a minute and idling lets the service's next check run, and that check
        // finds Art.
        SystemClock.sleep(60_000);
        Screens.idle();
        assertEquals("[Chemistry, Biology, Art]", titles());
        // A check on another day, then back on the class's weekday: the class is told again, the exams not.
        TimeZone zone = TimeZone.getDefault();
        // The offset moves 13 hours the other way, so local noon becomes about 23:00 of the day
        // before (or 01:00 of the day after). Either way the weekday differs from the slot's.
        TimeZone.setDefault(new SimpleTimeZone(zone.getRawOffset() + (zone.getRawOffset() > 0 ? -13 : 13) * 3_600_000, "other day"));
        SystemClock.sleep(60_000);
        Screens.idle();
        TimeZone.setDefault(zone);
        // With the zone restored, a further minute lets one more check run on the slot's weekday.
        SystemClock.sleep(60_000);
        Screens.idle();
        assertEquals("[Chemistry, Biology, Art, Chemistry]", titles());
    }

    /** Lead-time text; due: today's slots and exams not begun, within lead time; none with reminders off. */
    @Test
    public void reminderRules() {
        // A lead of 0 h 0 min reads "Don't remind".
        assertEquals("Don't remind|0 h 5 min before", createNoticeTimeString(0, 0) + "|" + createNoticeTimeString(0, 5));
        // With a lead of 30, both ends of 0..30 are due, and the values just outside them (-1 and
        // 31) are not.
        assertTrue(isDue(0, 30) && isDue(30, 30));
        assertFalse(isDue(-1, 30) || isDue(31, 30));
        // 40 minutes away is outside the 30-minute class lead.
        slot("Late", 0, minutes + 40);
        slot("Started", 0, minutes - 5);
        slot("Tomorrow", 1, minutes + 10);
        // 90 minutes away is outside the 60-minute exam lead.
        exam("Later", 90);
        exam("Past", -10);
        start();
        assertEquals("[]", titles());
        // This exam would be due, but both kinds of reminder are switched off before the service
        // runs.
        exam("Due", 20);
        putBoolean(IS_CLASS_NOTICE_KEY, false);
        putBoolean(IS_EXAM_NOTICE_KEY, false);
        Service service = start();
        assertEquals("[]", titles());
        // With nothing to remind, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Opens the home screen and its settings tab; next() then drops the intent that the tab click
     * may have started, so later checks see only newer intents.
     */
    private void settingsTab() {
        screen = Screens.start(HomeActivity.class);
        click(v(R.id.home_tab_setting));
        next();
    }

    /**
     * Looks up views in `screen`, which must already be set.
     */
    private <T extends View> T v(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void links(Runnable rate, Runnable feedback) {
        rate.run();
        assertNull(next());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse("market://details?id=android.browser")), new ResolveInfo());
        rate.run();
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        feedback.run();
        assertEquals(FeedbackInputActivity.class.getName(), next().getComponent().getClassName());
    }

    private static void click(View view) {
        view.performClick();
        Screens.idle();
    }

    private static void tap(ExpandableListView list, int position) {
        // Runs pending main-looper work before clicking.
        Screens.idle();
        list.performItemClick(list.getChildAt(position), position, 0);
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int hour, int minute, DialogAction button) {
        // The dialog's custom view holds two NumberPickers: hours first, then minutes.
        ViewGroup pickers = (ViewGroup) dialog().getCustomView();
        ((NumberPicker) pickers.getChildAt(0)).setValue(hour);
        ((NumberPicker) pickers.getChildAt(1)).setValue(minute);
        dialog().getActionButton(button).performClick();
        Screens.idle();
    }

    /**
     * Unlike Screens.next(), this only takes the next started intent and opens no screen.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Takes `times` started-service intents, and each one must name NotificationService.
     */
    private void assertService(int times) {
        for (int i = 0; i < times; i++) {
            assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    private void slot(String name, int inDays, int start) {
        Course course = new Course(name, "", 0, new ArrayList<>());
        course.setCourseTableId(table);
        course.save();
        // The weekday is named in US English ("Monday") for now plus inDays days.
        String day = new SimpleDateFormat("EEEE", Locale.US).format(now.getTimeInMillis() + inDays * 86_400_000L);
        // The slot starts at `start` minutes after midnight and lasts 45.
        AddCourseTimeItem item = new AddCourseTimeItem(day, start, 45, 0);
        item.setCourseId(course.getId());
        item.save();
    }

    private void exam(String name, int inMinutes) {
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.MINUTE, inMinutes);
        Exam exam = new Exam();
        exam.setName(name);
        // Calendar months count from 0, so one is added for Time.
        exam.setTime(new Time(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        exam.save();
    }

    private static Service start() {
        // Creates the service, delivers one start command and returns the instance.
        return Robolectric.buildService(NotificationService.class).create().startCommand(0, 0).get();
    }

    private String titles() {
        // The titles of all posted notifications as a list string, for example "[Chemistry,
        // Biology]".
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toList()).toString();
    }
}
