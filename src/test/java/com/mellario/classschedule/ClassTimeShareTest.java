/*
 * Drives MainActivity under Robolectric to check two features: editing the class times behind the
 * grid's time column, and sharing the schedule as a picture. Each test starts with open, which
 * calls Screens.freshProcess, stores one table and writes its id and type as current before
 * building the activity, so the grid reads that table. The helpers then work on the shown views:
 * times opens the class-time screen, row and cell read its list and the grid's time column, and
 * edit changes one row through the dialog's pickers. share finds the picture it produced by
 * comparing the Pictures folder before and after, while press and menu idle after each click so
 * queued work runs before the assertions.
 */
package com.mellario.classschedule;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.activity.MainActivity;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassTimeShareTest {
    /**
     * Kept alongside the activity so shareSchedule can pause and resume this same instance.
     */
    private ActivityController<MainActivity> screen;
    private Activity main;

    /** Job 1: the time column opens the class times; a change shows at once; confirm stores it and updates the grid. */
    @Test
    public void changeClassTime() {
        open(2);
        Activity times = times();
        // Type 2 labels its rows with plain numbers, and row 1 starts out as 07:00-07:45.
        assertEquals(asList("2", "07:00-07:45"), row(times, 1));
        edit(times, 1);
        // The list shows the edited time before anything is confirmed.
        assertEquals(asList("2", "07:30-08:15"), row(times, 1));
        // fb_album_selection acts as the confirm button here; it must finish the screen and push
        // the new time into the grid cell.
        times.findViewById(R.id.fb_album_selection).performClick();
        Screens.idle();
        assertTrue(times.isFinishing());
        assertEquals("2\n07:30\n08:15", cell(1));
        // Reopening the screen shows the change was stored, not only drawn.
        assertEquals(asList("2", "07:30-08:15"), row(times(), 1));
    }

    /** Job 1's rules: rows show the table type's labels with the default times; back discards changes. */
    @Test
    public void classTimeRules() {
        open(0);
        Activity times = times();
        // Table type 0 names its first row "AM 1" and starts it at 06:00.
        assertEquals(asList("AM 1", "06:00-06:45"), row(times, 0));
        edit(times, 0);
        // Leaving through back instead of confirm must drop the edit, so both the grid and a fresh
        // time list still read 06:00-06:45.
        times.findViewById(R.id.iv_back).performClick();
        assertTrue(times.isFinishing());
        assertEquals("AM 1\n06:00\n06:45", cell(0));
        assertEquals(asList("AM 1", "06:00-06:45"), row(times(), 0));
    }

    /** Job 2: share makes and previews the picture, sends it through the FileProvider and deletes it when the schedule shows again. */
    @Test
    public void shareSchedule() {
        open(2);
        File picture = share();
        // Index 0 is the menu dialog that menu opened, so index 1 is the progress dialog, already
        // closed once share returns.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals(main.getString(R.string.generating_picture), progress.getContentView().getText().toString());
        assertFalse(progress.isShowing());
        // The preview dialog's custom view is an ImageView that must hold the drawn picture.
        assertNotNull(((ImageView) dialog().getCustomView()).getDrawable());
        press(DialogAction.POSITIVE);
        // The started activity is a chooser, and the real send intent travels in its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream uri must carry the app's FileProvider authority.
        assertEquals("com.mellario.classschedule.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue(picture.exists());
        // The picture outlives the send and only goes once the schedule pauses and resumes.
        screen.pause().resume();
        assertFalse(picture.exists());
    }

    /** Job 2's rules: no permission only asks for it; save keeps the picture, toasting its path; cancel deletes it; a failure toasts. */
    @Test
    public void shareRules() throws Exception {
        open(2);
        // Without the permission, choosing share only requests it and opens no progress dialog, so
        // the menu stays the one shown dialog.
        menu(R.id.dialog_share);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        File saved = share();
        press(DialogAction.NEUTRAL);
        // Neutral saves, and the toast appends the file's path to the success text.
        assertEquals(main.getString(R.string.save_success) + saved, ShadowToast.getTextOfLatestToast());
        File canceled = share();
        press(DialogAction.NEGATIVE);
        // Negative deletes the picture it was shown for, while the earlier saved one stays.
        assertFalse(canceled.exists());
        assertTrue(saved.exists());
        File dir = saved.getParentFile();
        // Putting a plain file where the emptied Pictures folder was means the next picture cannot
        // be written there, which must end in the failure toast.
        assertTrue(saved.delete() && dir.delete() && dir.createNewFile());
        menu(R.id.dialog_share);
        assertEquals(main.getString(R.string.create_image_failed), ShadowToast.getTextOfLatestToast());
    }

    private void open(int type) {
        Screens.freshProcess();
        // Storing the table and writing its id and type before setup is what makes MainActivity
        // show that table's grid.
        CourseTable t = new CourseTable("Term", type, false);
        t.save();
        SharePreferenceUtil.putInt("COURSE_TABLE_ID", t.getCourseTableId());
        SharePreferenceUtil.putInt("COURSE_TABLE_CURRENT", type);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
    }

    private Activity times() {
        // Tapping the time column opens the class-time screen, and the activity that tap started
        // is returned.
        main.findViewById(R.id.grid_time_column).performClick();
        return Screens.next();
    }

    private List<String> row(Activity times, int position) {
        // Reads the texts of the row at that position: the label first, then the start-end range.
        return Screens.texts(((RecyclerView) times.findViewById(R.id.rl_times)).getChildAt(position));
    }

    /**
     * Example for row 1 at 07:00-07:45: start minute 30 gives 07:30, and end hour 7+1 with minute
     * 15 gives 08:15.
     */
    private void edit(Activity times, int position) {
        ((RecyclerView) times.findViewById(R.id.rl_times)).getChildAt(position).performClick();
        ((TimePicker) dialog().getCustomView().findViewById(R.id.select_time_start)).setCurrentMinute(30);
        TimePicker end = dialog().getCustomView().findViewById(R.id.select_time_end);
        end.setCurrentHour(end.getCurrentHour() + 1);
        end.setCurrentMinute(15);
        press(DialogAction.POSITIVE);
    }

    private String cell(int row) {
        // Each time-column entry joins the label, start and end with newlines, such as
        // "2\n07:30\n08:15".
        return Screens.texts(main.findViewById(R.id.grid_time_column)).get(row);
    }

    private File share() {
        // Granted first so share makes the picture instead of asking for the permission.
        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Snapshot taken before sharing; File equality compares paths, so any path missing from it
        // is the new picture.
        List<File> before = asList(dir.listFiles());
        menu(R.id.dialog_share);
        for (File f : dir.listFiles()) {
            if (!before.contains(f)) {
                return f;
            }
        }
        // null when sharing wrote no new file.
        return null;
    }

    private void menu(int entry) {
        main.findViewById(R.id.grid_menu_button).performClick();
        // The menu is the latest dialog, and entry picks which of its items is clicked.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        Screens.idle();
    }

    private void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        Screens.idle();
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
