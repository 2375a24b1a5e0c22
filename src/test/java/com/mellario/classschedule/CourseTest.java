/*
 * Exercises the course grid in MainActivity and the course editor AddCourseActivity: placing
 * stored slots, adding, validating, editing and deleting courses, working without a stored table,
 * and the grid menu. open stores a table of the given type, makes it current, adds courses parsed
 * from short strings and starts MainActivity. tap sends a touch to one grid cell, and ok confirms
 * the dialog that follows and returns the editor. After the editor's done, back or delete button,
 * close passes the editor's result to main through Screens.returnResult, so the grid and the
 * stored Course and AddCourseTimeItem records can be checked together.
 */
package com.mellario.classschedule;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.activity.AddCourseActivity;
import com.mellario.classschedule.activity.CourseEditActivity;
import com.mellario.classschedule.activity.MainActivity;
import com.mellario.classschedule.bean.AddCourseTimeItem;
import com.mellario.classschedule.bean.Course;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.util.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    private Activity main;
    /**
     * Id of the table open stored, compared against each new course's table id.
     */
    private int tableId;

    @Before
    public void setUp() {
        Screens.freshProcess();
    }

    /** Job 1: the grid shows the table name, its type's week and row labels, and each slot as a block by weekday, start and duration. */
    @Test
    public void gridPlacesSlots() {
        open(0, "Math Wednesday 540 Saturday 600");
        // Type 0 shows Mon to Fri after the title and Menu, then the first time row.
        assertEquals(asList("Term", "Menu", "Mon", "Tue", "Wed", "Thu", "Fri", "AM 1\n06:00\n06:45"), Screens.texts(main).subList(0, 8));
        // There is only one block because Saturday lies outside a type-0 week of five columns.
        assertEquals(asList("Math"), blocks());
        View block = grid().getChildAt(0);
        int row = main.getResources().getDimensionPixelSize(R.dimen.grid_row_height);
        // Wednesday is column 2 of 5, so left is 2*(width/5); a start at 540 expects a top three
        // rows below the 06:00 first row and a length of 90 expects 1.5 rows, one row per 60
        // minutes.
        assertEquals(asList(2 * (grid().getWidth() / 5), 3 * row, 3 * row / 2), asList(block.getLeft(), block.getTop(), block.getHeight()));
        // Colour index 3, set in open, is drawn as color_picker_4.
        assertEquals(main.getColor(R.color.color_picker_4), ((ColorDrawable) block.getBackground()).getColor());
    }

    /** Job 2: a blank cell opens the editor preset to its cell; Done shows the course and stores it for the next start. */
    @Test
    public void addCourse() {
        open(2);
        // Row 3, column 2 of a type-2 grid is the Wednesday 09:00 cell.
        tap(3, 2);
        AddCourseActivity e = ok();
        // The new slot starts and ends at the tapped cell's time.
        assertEquals(asList("Wednesday", "09:00-09:00"), Screens.texts(slots(e)));
        // A new course has nothing to delete, so the button is hidden.
        assertEquals(View.GONE, e.findViewById(R.id.add_course_delete_button).getVisibility());
        text(e, R.id.add_course_name_eidt_view, "Math");
        text(e, R.id.add_course_comment_edit_view, "Room 1");
        ((ViewGroup) e.findViewById(R.id.color_pick_container)).getChildAt(4).performClick();
        close(e, R.id.toolbar_done_text_view);
        assertEquals(asList("Math"), blocks());
        assertTrue(grid().getChildAt(0).getHeight() > 0);
        Course c = courses().get(0);
        assertEquals(asList("Math", "Room 1", 4, tableId), asList(c.getCourseName(), c.getComment(), c.getMarkColorIndex(), c.getCourseTableId()));
        // 09:00 is stored as minute 540, which is 9*60.
        assertEquals(asList("Wednesday", 540, c.getId()), slot());
        // After a fresh process, starting MainActivity again must load Math from storage.
        Screens.freshProcess();
        main = Screens.start(MainActivity.class);
        assertEquals(asList("Math"), blocks());
    }

    /** Job 2's rules: + adds a slot, AddCourseDialog deletes one, and Done checks the name before the slots. */
    @Test
    public void validation() {
        open(2);
        tap(0, 0);
        AddCourseActivity e = ok();
        // Tapping the slot row opens AddCourseDialog, and its neutral button deletes the slot.
        slots(e).performItemClick(slots(e).getChildAt(0), 0, 0);
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(0, slots(e).getAdapter().getCount());
        // Done reports the missing name first, even though the slot list is empty too.
        assertEquals(e.getString(R.string.course_name_cannot_be_null), done(e));
        text(e, R.id.add_course_name_eidt_view, "Math");
        assertEquals(e.getString(R.string.course_time_cannot_be_null), done(e));
        // A refused Done keeps the editor open.
        assertFalse(e.isFinishing());
        // The + button adds a default slot at Monday 06:00.
        e.findViewById(R.id.add_course_image_button).performClick();
        Screens.idle();
        assertEquals(asList("Monday", "06:00-06:00"), Screens.texts(slots(e)));
    }

    /** Job 3: a course opens its filled-in editor; back changes nothing, Done replaces the course and its slots. */
    @Test
    public void editCourse() {
        open(2, "Math Monday 480");
        grid().getChildAt(0).performClick();
        // Opening the editor and leaving by back must leave the course as it was for the second
        // open.
        close(ok(), R.id.classes_back_image_button);
        grid().getChildAt(0).performClick();
        AddCourseActivity e = ok();
        // Texts 2 to 5 are name, comment, weekday and time; a start of 480 plus 90 reads
        // 08:00-09:30.
        assertEquals(asList("Math", "note", "Monday", "08:00-09:30"), Screens.texts(e).subList(2, 6));
        // The stored colour index 3 preselects swatch 3.
        assertTrue(((ViewGroup) e.findViewById(R.id.color_pick_container)).getChildAt(3).isSelected());
        text(e, R.id.add_course_name_eidt_view, "Physics");
        slots(e).performItemClick(slots(e).getChildAt(0), 0, 0);
        ((NumberPicker) dialog().getCustomView().findViewById(R.id.add_course_weekday)).setValue(4);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        close(e, R.id.toolbar_done_text_view);
        assertEquals(asList("Physics"), blocks());
        // Done replaces the course rather than adding one, so one course and one slot remain.
        assertEquals(1, courses().size());
        assertEquals(asList("Friday", 480, courses().get(0).getId()), slot());
    }

    /** Job 4: the editor's delete button removes the course and its slots from grid and database. */
    @Test
    public void deleteCourse() {
        open(2, "Math Monday 480", "Art Tuesday 600");
        grid().getChildAt(0).performClick();
        // Deleting Math must leave Art, saved second and so expected to have id 2, with its single
        // Tuesday slot.
        close(ok(), R.id.add_course_delete_button);
        assertEquals(asList("Art"), blocks());
        assertEquals(1, courses().size());
        assertEquals(asList("Tuesday", 600, 2), slot());
    }

    /** Job 5: with no table stored, or none current, the menu's course entry opens the tables, and adding a course first creates the default table. */
    @Test
    public void addWithoutTable() {
        main = Screens.start(MainActivity.class);
        // With no table stored, the course entry opens CourseEditActivity.
        menu(R.id.dialog_course);
        assertEquals(CourseEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Adding a course with no table first creates one named default_curriculum and makes it
        // current.
        tap(1, 0);
        AddCourseActivity e = ok();
        text(e, R.id.add_course_name_eidt_view, "Math");
        close(e, R.id.toolbar_done_text_view);
        CourseTable t = DataSupport.findAll(CourseTable.class, false).get(0);
        assertEquals(e.getString(R.string.default_curriculum), t.getCourseTableName());
        assertEquals(t.getCourseTableId(), SharePreferenceUtil.getInt("COURSE_TABLE_ID"));
        assertEquals(t.getCourseTableId(), courses().get(0).getCourseTableId());
        assertEquals(asList("Math"), blocks());
        // Points the stored id one past the only table's id, so no table has it; adding Art must
        // then create a new current table that shows only Art.
        SharePreferenceUtil.putInt("COURSE_TABLE_ID", t.getCourseTableId() + 1);
        main = Screens.start(MainActivity.class);
        tap(1, 0);
        e = ok();
        text(e, R.id.add_course_name_eidt_view, "Art");
        close(e, R.id.toolbar_done_text_view);
        assertEquals(asList("Art"), blocks());
        assertEquals(courses().get(1).getCourseTableId(), SharePreferenceUtil.getInt("COURSE_TABLE_ID"));
    }

    /** Job 6: the menu's course entry caches the grid picture and opens the tables; exam and settings return to the grid. */
    @Test
    public void menu() {
        open(2);
        menu(R.id.dialog_course);
        // Opening the course list first writes the grid picture to the table's cache file.
        assertTrue(new File(GlobalConfigure.getInstance().getCourseTable().getCacheFilePath()).length() > 0);
        assertEquals(CourseEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Each pair is a menu entry and that page's back button; the page replaces the grid until
        // back brings it back.
        for (int[] page : new int[][]{{R.id.dialog_exam, R.id.exam_back_button}, {R.id.dialog_set, R.id.set_back_button}}) {
            menu(page[0]);
            assertNull(grid());
            main.findViewById(page[1]).performClick();
            Screens.idle();
            assertNotNull(grid());
        }
    }

    /**
     * Each course string reads "Name Weekday Start ...", and each weekday-start pair becomes a
     * slot of length 90; every course gets the comment "note" and colour index 3.
     */
    private void open(int type, String... courses) {
        CourseTable t = new CourseTable("Term", type, false);
        t.save();
        tableId = t.getCourseTableId();
        SharePreferenceUtil.putInt("COURSE_TABLE_ID", tableId);
        SharePreferenceUtil.putInt("COURSE_TABLE_CURRENT", type);
        for (String course : courses) {
            String[] w = course.split(" ");
            Course c = new Course(w[0], "note", 3, null);
            c.setCourseTableId(tableId);
            c.save();
            // Steps by two over the weekday-start pairs after the name; a lone word left at the
            // end would index past w.
            for (int i = 1; i < w.length; i += 2) {
                AddCourseTimeItem s = new AddCourseTimeItem(w[i], Integer.parseInt(w[i + 1]), 90, 0);
                s.setCourseId(c.getId());
                s.save();
            }
        }
        main = Screens.start(MainActivity.class);
    }

    private List<Course> courses() {
        return DataSupport.findAll(Course.class, false);
    }

    /**
     * Asserts that exactly one slot is stored, then returns its weekday, start and course id.
     */
    private List<Object> slot() {
        List<AddCourseTimeItem> all = DataSupport.findAll(AddCourseTimeItem.class, false);
        assertEquals(1, all.size());
        return asList(all.get(0).getWeekDay(), all.get(0).getStartTime(), all.get(0).getCourseId());
    }

    private ViewGroup grid() {
        return main.findViewById(R.id.grid_frame_layout);
    }

    private List<String> blocks() {
        return Screens.texts(grid());
    }

    private void tap(int row, int column) {
        // Taps a cell's centre as if the grid were split into 7 columns and 10 rows, so row 3,
        // column 2 gives x = 2.5w/7 and y = 3.5h/10.
        float x = (column + 0.5f) * grid().getWidth() / 7;
        float y = (row + 0.5f) * grid().getHeight() / 10;
        // A down followed by an up at the same point forms the tap that the grid's touch handling
        // receives.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            grid().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    private void menu(int entry) {
        main.findViewById(R.id.grid_menu_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        Screens.idle();
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private AddCourseActivity ok() {
        // A cell or block tap shows a dialog, and its OK button starts the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_course_ok).performClick();
        return (AddCourseActivity) Screens.next();
    }

    private ListView slots(Activity e) {
        return e.findViewById(R.id.course_list_view);
    }

    private void text(Activity e, int id, String text) {
        ((TextView) e.findViewById(id)).setText(text);
    }

    private String done(Activity e) {
        e.findViewById(R.id.toolbar_done_text_view).performClick();
        // Returns the message of the dialog that Done raised.
        return dialog().getContentView().getText().toString();
    }

    private void close(AddCourseActivity e, int button) {
        e.findViewById(button).performClick();
        // Feeds the editor's result to main through Screens.returnResult, as a real return would.
        Screens.returnResult(main, e.getIntent(), e);
    }
}
