/*
 * Checks the course-table lifecycle across HomeActivity, AddNewActivity, MainActivity and
 * CourseEditActivity: creating a table, listing and opening tables, and deleting them from either
 * list. setUp calls Screens.freshProcess before every test. table stores a named table together
 * with one course and one time slot, so a deletion can be checked against all three kinds of
 * record. current writes the id and type that the screens read as the open table. click, list and
 * box idle before or after acting, so RecyclerView rows exist before they are read, and box picks
 * the list by which activity is on screen.
 */
package com.mellario.classschedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.activity.AddNewActivity;
import com.mellario.classschedule.activity.CourseEditActivity;
import com.mellario.classschedule.activity.HomeActivity;
import com.mellario.classschedule.activity.MainActivity;
import com.mellario.classschedule.bean.AddCourseTimeItem;
import com.mellario.classschedule.bean.Course;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.dialog.EditTipeDialog;
import com.mellario.classschedule.util.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseTableTest {
    /**
     * The activity that the helpers read views from; tests reassign it each time the screen
     * changes.
     */
    private Activity screen;

    @Before
    public void setUp() {
        Screens.freshProcess();
    }

    /** Job 1: a fresh home opens AddNewActivity; an empty name is refused, a named table is stored, made current and opened. */
    @Test
    public void createTable() {
        Screens.start(HomeActivity.class);
        screen = Screens.next();
        assertTrue(screen instanceof AddNewActivity);
        click(R.id.add_new_create);
        // An empty name is refused with a toast and stores nothing.
        assertEquals(screen.getString(R.string.table_name_cannot_be_null), ShadowToast.getTextOfLatestToast());
        assertTrue(names().isEmpty());
        ((EditText) screen.findViewById(R.id.add_new_name)).setText(" Spring ");
        click(R.id.add_new_type_1);
        click(R.id.add_new_create);
        assertEquals(Arrays.asList("Spring"), names());
        CourseTable table = DataSupport.findAll(CourseTable.class, false).get(0);
        // Choosing add_new_type_1 stores type 1, and the same id and type become the current ones.
        assertEquals(1, table.getTableType());
        assertEquals(table.getCourseTableId(), SharePreferenceUtil.getInt("COURSE_TABLE_ID"));
        assertEquals(1, SharePreferenceUtil.getInt("COURSE_TABLE_CURRENT"));
        // Creating a table also sets first_use.
        assertTrue(SharePreferenceUtil.getBoolean("first_use"));
        screen = Screens.next();
        Screens.idle();
        List<String> texts = Screens.texts(screen);
        // Type 1 shows all seven weekdays after the title and Menu, and its first time row begins
        // with "Class 1".
        assertEquals(Arrays.asList("Spring", "Menu", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"), texts.subList(0, 9));
        assertTrue(texts.get(9).startsWith("Class 1\n"));
    }

    /** Job 2: home and CourseEditActivity list the tables (with the picture the schedule saved); a tap opens one, "add new" the creator. */
    @Test
    public void listAndOpenTables() {
        current(table("Spring", 1));
        CourseTable autumn = table("Autumn", 0);
        screen = Screens.start(HomeActivity.class);
        // Clears activities started while home opened, so the Screens.next checks below see only
        // what the taps start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RecyclerView list = list(R.id.rv_edit_course);
        // Rows follow the stored tables, with the add-new entry last, at position 2 here.
        assertEquals(Arrays.asList("Spring", "Autumn", screen.getString(R.string.add_new_table)), Screens.texts(list));
        list.getChildAt(2).performClick();
        assertTrue(Screens.next() instanceof AddNewActivity);
        list.getChildAt(1).performClick();
        // Tapping Autumn makes it current, with both its id and its type 0.
        assertEquals(autumn.getCourseTableId(), SharePreferenceUtil.getInt("COURSE_TABLE_ID"));
        assertEquals(0, SharePreferenceUtil.getInt("COURSE_TABLE_CURRENT"));
        screen = Screens.next();
        Screens.idle();
        // Type 0 shows five weekdays, so the header stops at Fri.
        assertEquals(Arrays.asList("Autumn", "Menu", "Mon", "Tue", "Wed", "Thu", "Fri"), Screens.texts(screen).subList(0, 7));
        openCourseEdit();
        list = list(R.id.edit_course_recyclerView);
        // Only Autumn's schedule was shown before the course list opened, so only its row has a
        // picture and Spring's stays empty.
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.item_course_table_image)).getDrawable());
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.item_course_table_image)).getDrawable());
        list.getChildAt(0).performClick();
        // Tapping Spring in CourseEditActivity stores its type 1 and opens MainActivity.
        assertEquals(1, SharePreferenceUtil.getInt("COURSE_TABLE_CURRENT"));
        assertTrue(Screens.next() instanceof MainActivity);
        list.getChildAt(2).performClick();
        assertTrue(Screens.next() instanceof AddNewActivity);
    }

    /** Job 3: home's delete mode deletes the checked tables (first and third of three) with their courses and slots; back and the icon leave it. */
    @Test
    public void deleteOnHome() {
        table("One", 0);
        current(table("Two", 0));
        table("Three", 0);
        screen = Screens.start(HomeActivity.class);
        Screens.idle();
        TextView title = screen.findViewById(R.id.home_title);
        View icon = screen.findViewById(R.id.home_icon);
        assertEquals(screen.getString(R.string.course_table), title.getText().toString());
        // Title and icon must be laid out and shown, not left at zero width.
        assertTrue(title.getWidth() > 0 && icon.getWidth() > 0 && icon.isShown());
        View delete = screen.findViewById(R.id.fb_delete);
        // Boxes stay hidden until the icon turns delete mode on.
        assertEquals(View.GONE, box(0).getVisibility());
        click(R.id.home_icon);
        assertEquals(View.VISIBLE, box(0).getVisibility());
        // The delete button stays hidden until something is checked.
        assertEquals(View.GONE, delete.getVisibility());
        box(2).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Tapping a row, not only its box, checks it too.
        list(R.id.rv_edit_course).getChildAt(0).performClick();
        assertTrue(box(0).isChecked());
        confirmDelete();
        // One and Three go together with their courses and slots, leaving Two's single course and
        // single slot.
        assertEquals(Arrays.asList("Two"), names());
        assertEquals(Arrays.asList("Two", screen.getString(R.string.add_new_table)), Screens.texts(list(R.id.rv_edit_course)));
        assertEquals(Arrays.asList("Two course"), courses());
        assertEquals(1, DataSupport.findAll(AddCourseTimeItem.class, false).size());
        // A finished delete leaves delete mode and hides the button again.
        assertEquals(View.GONE, box(0).getVisibility());
        assertEquals(View.GONE, delete.getVisibility());
        click(R.id.home_icon);
        assertEquals(View.VISIBLE, box(0).getVisibility());
        // Back in delete mode only leaves the mode; the activity keeps running.
        screen.onBackPressed();
        assertEquals(View.GONE, box(0).getVisibility());
        assertFalse(screen.isFinishing());
        // The icon toggles the mode: on, off, then on again.
        click(R.id.home_icon);
        click(R.id.home_icon);
        assertEquals(View.GONE, box(0).getVisibility());
        click(R.id.home_icon);
        assertEquals(View.VISIBLE, box(0).getVisibility());
    }

    /** Rule of job 3: only boxes still checked are deleted, not those of a cancelled selection; with none checked the delete button asks to choose. */
    @Test
    public void onlyCheckedTablesAreDeleted() {
        current(table("One", 0));
        table("Two", 0);
        table("Three", 0);
        screen = Screens.start(HomeActivity.class);
        click(R.id.home_icon);
        box(0).performClick();
        // Checking and unchecking the same box leaves nothing checked, so delete only toasts and
        // opens no dialog.
        box(0).performClick();
        click(R.id.fb_delete);
        assertEquals(screen.getString(R.string.choice_to_delete), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        box(2).performClick();
        // Leaving and re-entering delete mode drops the check on Three, so only Two, checked
        // afterwards, is deleted.
        click(R.id.home_icon);
        click(R.id.home_icon);
        box(1).performClick();
        confirmDelete();
        assertEquals(Arrays.asList("One", "Three"), names());
    }

    /** Job 4: CourseEditActivity's delete icon shows the boxes; a checked table is deleted on OK, unchecked on cancel; back returns. */
    @Test
    public void deleteInCourseEdit() {
        current(table("One", 0));
        table("Two", 0);
        screen = Screens.start(MainActivity.class);
        openCourseEdit();
        // In CourseEditActivity this icon shows the boxes.
        click(R.id.edit_course_top_deleat);
        // Checking a box here opens EditTipeDialog at once instead of waiting for a delete button.
        box(1).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof EditTipeDialog);
        // Cancel must close the dialog and uncheck the box without deleting anything.
        tip.findViewById(R.id.edit_tipe_dialog_cancel).performClick();
        assertFalse(tip.isShowing());
        assertFalse(box(1).isChecked());
        assertEquals(Arrays.asList("One", "Two"), names());
        box(1).performClick();
        // OK deletes the checked table and its course right away.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_tipe_dialog_ok).performClick();
        assertEquals(Arrays.asList("One"), names());
        assertEquals(Arrays.asList("One course"), courses());
        assertEquals(Arrays.asList("One", screen.getString(R.string.add_new_table)), Screens.texts(list(R.id.edit_course_recyclerView)));
        click(R.id.edit_course_top_deleat);
        // The same icon turns the boxes off again.
        assertEquals(View.GONE, box(0).getVisibility());
        click(R.id.edit_course_top_back);
        assertTrue(screen.isFinishing());
        // The toolbar back button finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Reopening from the same intent checks that the system back key also finishes.
        screen = Screens.open(screen.getIntent());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * Each record is saved before the next is linked to it, so the ids read back are the stored
     * ones; the slot is a Monday one at minute 480.
     */
    private CourseTable table(String name, int type) {
        CourseTable table = new CourseTable(name, type, false);
        table.save();
        Course course = new Course(name + " course", "", 0, new ArrayList<>());
        course.setCourseTableId(table.getCourseTableId());
        course.save();
        AddCourseTimeItem slot = new AddCourseTimeItem("Monday", 480, 90, 0);
        slot.setCourseId(course.getId());
        slot.save();
        return table;
    }

    /**
     * Writes both keys, just as tapping a table in the list does.
     */
    private void current(CourseTable table) {
        SharePreferenceUtil.putInt("COURSE_TABLE_ID", table.getCourseTableId());
        SharePreferenceUtil.putInt("COURSE_TABLE_CURRENT", table.getTableType());
    }

    /**
     * The menu's course entry must open CourseEditActivity, which becomes screen.
     */
    private void openCourseEdit() {
        click(R.id.grid_menu_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_course).performClick();
        screen = Screens.next();
        assertTrue(screen instanceof CourseEditActivity);
    }

    private void confirmDelete() {
        // Delete asks first, and the dialog's positive button confirms.
        click(R.id.fb_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Idles so any work the click queued runs before the next check.
        Screens.idle();
    }

    private RecyclerView list(int id) {
        // Idles first so the RecyclerView has laid out its rows.
        Screens.idle();
        return screen.findViewById(id);
    }

    private CheckBox box(int position) {
        // Home and CourseEditActivity use different list ids but the same check-box id inside each
        // row.
        RecyclerView list = list(screen instanceof HomeActivity ? R.id.rv_edit_course : R.id.edit_course_recyclerView);
        return list.getChildAt(position).findViewById(R.id.item_course_table_check);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Names are collected in findAll's order, which the assertions compare against as lists.
        for (CourseTable table : DataSupport.findAll(CourseTable.class, false)) {
            names.add(table.getCourseTableName());
        }
        return names;
    }

    private List<String> courses() {
        List<String> names = new ArrayList<>();
        // Course names, used to check that a table's course went with it.
        for (Course course : DataSupport.findAll(Course.class, false)) {
            names.add(course.getCourseName());
        }
        return names;
    }
}
