/*
 * Covers the exam page reached from the grid menu and the exam editor AddExamActivity: listing,
 * adding, editing and deleting exams, plus the editor's date-time label. setUp stores one table
 * and writes its id; exam stores an exam on the given day with a fixed time, place, colour and
 * reminder flag. openExamPage opens the page through the menu, and openEditor clicks a row or the
 * fab and confirms the dialog that follows. done presses Done and passes the editor's result to
 * main through Screens.returnResult, and rows and records are compared as list strings through
 * texts and names.
 */
package com.mellario.classschedule;

import static com.afollestad.materialdialogs.DialogAction.*;
import static com.mellario.classschedule.util.SharePreferenceUtil.putInt;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.mellario.classschedule.activity.*;
import com.mellario.classschedule.bean.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Screens.freshProcess();
        // One stored table whose id is written, so MainActivity and its menu can open.
        CourseTable table = new CourseTable("T", 0, false);
        table.save();
        putInt("COURSE_TABLE_ID", table.getCourseTableId());
    }

    /** Jobs 1-2: the exam list; add appends and stores an exam; back shows the grid. */
    @Test
    public void listAndAdd() {
        exam("Math", 17);
        openExamPage();
        // A row shows the name, the date-time label and the place.
        assertEquals("[Math, 2026-12-17 Thursday 09:05, Hall Math]", texts(0));
        // Colour id 2 is drawn as color_picker_3.
        assertEquals(main.getColor(R.color.color_picker_3), ((ColorDrawable) row(0).findViewById(R.id.item_exam_color).getBackground()).getColor());
        AddExamActivity editor = openEditor(v(R.id.fab));
        click(editor, R.id.toolbar_done_text_view);
        assertEquals(main.getString(R.string.exam_name_cannot_be_null), content());
        ((EditText) editor.findViewById(R.id.add_exam_name_eidt_view)).setText("Physics");
        ((EditText) editor.findViewById(R.id.add_exam_comment_edit_view)).setText("Room 5");
        ((ViewGroup) editor.findViewById(R.id.color_pick_container)).getChildAt(4).performClick();
        click(editor, R.id.add_exam_chosse_time_button);
        ((DatePicker) dialog().getCustomView()).updateDate(2026, 11, 14);
        press(POSITIVE);
        ((TimePicker) dialog().getCustomView()).setCurrentMinute(30);
        press(POSITIVE);
        done(editor);
        assertTrue(texts(1).matches("\\[Physics, 2026-12-14 Monday \\d\\d:30, Room 5]"));
        assertEquals("[Math, Physics]", names());
        Exam e = DataSupport.findAll(Exam.class, false).get(1);
        // Place, colour index 4 and month 12, as stored.
        assertEquals("Room 5 4 12", e.getPlace() + " " + e.getColorId() + " " + e.getTime().getMonth());
        click(main, R.id.exam_back_button);
        Screens.idle();
        assertNotNull(v(R.id.grid_menu_button));
        // The fab belongs to the exam page and is hidden on the grid.
        assertEquals(View.GONE, v(R.id.fab).getVisibility());
    }

    /** Job 3: tapping an exam edits its row and record, not yet reminded; back changes nothing; a colour that no swatch matches is kept. */
    @Test
    public void editExam() {
        exam("First", 16);
        exam("Math", 17);
        Exam first = DataSupport.findAll(Exam.class, false).get(0);
        // Colour 7 matches no swatch, and saving through the editor must keep it.
        first.setColorId(7);
        first.save();
        openExamPage();
        AddExamActivity editor = openEditor(row(1));
        click(editor, R.id.classes_back_image_button);
        // Leaving by back returns without any change.
        Screens.returnResult(main, editor.getIntent(), editor);
        assertEquals("[First, Math]", names());
        editor = openEditor(row(1));
        ((EditText) editor.findViewById(R.id.add_exam_name_eidt_view)).setText("Algebra");
        click(editor, R.id.add_exam_chosse_time_button);
        // Neutral on the date dialog keeps the date and moves on to the time dialog.
        press(NEUTRAL);
        ((TimePicker) dialog().getCustomView()).setCurrentHour(16);
        press(POSITIVE);
        done(editor);
        assertEquals("[Algebra, 2026-12-17 Thursday 16:05, Hall Math]", texts(1));
        assertEquals("[First, Algebra]", names());
        Exam e = DataSupport.findAll(Exam.class, false).get(1);
        // Editing clears alreadyNotice, which exam had set to true.
        assertEquals("16 false", e.getTime().getHour() + " " + e.isAlreadyNotice());
        // Done on the first exam without touching any field.
        done(openEditor(row(0)));
        assertEquals(7, DataSupport.findAll(Exam.class, false).get(0).getColorId());
    }

    /** Job 4: edit mode; deleting the checked exams removes them from list and database. */
    @Test
    public void deleteExams() {
        exam("A", 17);
        exam("B", 18);
        openExamPage();
        // Edit mode shows the check boxes and makes the fab INVISIBLE.
        click(main, R.id.exam_delete_image_button);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.item_exam_check).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.fab).getVisibility());
        // In edit mode a row tap checks the row instead of opening the editor.
        row(0).performClick();
        click(main, R.id.exam_delete);
        assertEquals(main.getString(R.string.sure_to_delete), content());
        press(POSITIVE);
        assertTrue(texts(0).startsWith("[B,"));
        // Only one row remains, so position 1 has no child.
        assertNull(row(1));
        assertEquals("[B]", names());
        // Deleting ends edit mode, so the fab shows again.
        assertEquals(View.VISIBLE, v(R.id.fab).getVisibility());
    }

    /** The selection: unchecking drops an exam, cancel clears it, none checked deletes nothing. */
    @Test
    public void selectionRules() {
        exam("A", 17);
        exam("B", 17);
        exam("C", 17);
        openExamPage();
        click(main, R.id.exam_delete_image_button);
        row(0).performClick();
        // A second tap unchecks A.
        row(0).performClick();
        row(1).performClick();
        click(main, R.id.exam_delete);
        // Cancel after B was checked must clear that choice.
        press(NEGATIVE);
        click(main, R.id.exam_delete_image_button);
        MaterialDialog shown = dialog();
        // With nothing checked, delete opens no new dialog, so the latest dialog is still the same
        // object.
        click(main, R.id.exam_delete);
        assertSame(shown, dialog());
        click(main, R.id.exam_delete_image_button);
        row(2).performClick();
        click(main, R.id.exam_delete);
        // Only C, checked afterwards, is deleted; B outlives the cancelled choice.
        press(POSITIVE);
        assertEquals("[A, B]", names());
    }

    /** The date-time label: real month, weekday, padded time; Done refuses an exam without one. */
    @Test
    public void dateTimeLabel() {
        Exam noTime = new Exam();
        noTime.setName("Math");
        AddExamActivity editor = (AddExamActivity) Screens.open(
                new Intent(RuntimeEnvironment.getApplication(), AddExamActivity.class).putExtra("EXAM_DATA", noTime));
        // Month and day are written unpadded, hour and minute padded to two digits (9 and 5 become
        // 09:05), with the weekday name after the date.
        assertEquals("2026-12-17 Thursday 09:05", editor.getDateAndTimeString(new Time(2026, 12, 17, 9, 5)));
        assertEquals("2026-1-4 Sunday 23:59", editor.getDateAndTimeString(new Time(2026, 1, 4, 23, 59)));
        click(editor, R.id.toolbar_done_text_view);
        assertEquals(editor.getString(R.string.exam_time_cannot_be_null), content());
        // A refused Done keeps the editor open.
        assertFalse(editor.isFinishing());
    }

    /**
     * Each exam is set to 09:05 on the given day, with place "Hall " plus the name, colour 2 and
     * alreadyNotice true.
     */
    private void exam(String name, int day) {
        Exam e = new Exam();
        e.setName(name);
        e.setPlace("Hall " + name);
        e.setColorId(2);
        e.setTime(new Time(2026, 12, day, 9, 5));
        e.setAlreadyNotice(true);
        e.save();
    }

    private void openExamPage() {
        main = Screens.start(MainActivity.class);
        click(main, R.id.grid_menu_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exam).performClick();
        Screens.idle();
        // A visible fab shows that the exam page is on screen.
        assertEquals(View.VISIBLE, v(R.id.fab).getVisibility());
    }

    private View v(int id) {
        return main.findViewById(id);
    }

    private View row(int i) {
        // Idles so the rows are laid out; returns null when no row exists at i.
        Screens.idle();
        return ((RecyclerView) v(R.id.recycler_view)).getChildAt(i);
    }

    private String texts(int row) {
        return Screens.texts(row(row)).toString();
    }

    private AddExamActivity openEditor(View clicked) {
        // The clicked view opens a dialog, and its OK button starts the editor.
        clicked.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_course_ok).performClick();
        return (AddExamActivity) Screens.next();
    }

    private static void click(Activity a, int id) {
        // Does not idle, unlike the other test classes' click helpers; the dialogs it opens are
        // read straight after.
        a.findViewById(id).performClick();
    }

    private void done(AddExamActivity editor) {
        click(editor, R.id.toolbar_done_text_view);
        Screens.returnResult(main, editor.getIntent(), editor);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
    }

    private static String content() {
        return dialog().getContentView().getText().toString();
    }

    private static String names() {
        // Stored exam names in findAll order, as a list string such as "[A, B]".
        return DataSupport.findAll(Exam.class, false).stream().map(Exam::getName).collect(Collectors.toList()).toString();
    }
}
