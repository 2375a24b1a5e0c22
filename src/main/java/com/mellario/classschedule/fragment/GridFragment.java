/*
 * Shows one course table as a week grid and keeps it in step with the database. onCreateView picks
 * the row and week labels by the current table type, fills the time column from the stored class
 * times, and hands the row count, column count and course list to GridFrameLayout. updateData,
 * addCourse and removeCourse change the in-memory list and redraw; the last two also write through
 * LitePal. An UpDataHomeTimeEvent refills the time column, and share and saveToCache render the
 * header and content views into a PNG.
 */
package com.mellario.classschedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellario.classschedule.App;
import com.mellario.classschedule.GlobalConfigure;
import com.mellario.classschedule.R;
import com.mellario.classschedule.activity.ChangeClassTimeActivity;
import com.mellario.classschedule.bean.AddCourseTimeItem;
import com.mellario.classschedule.bean.Course;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.event.UpDataHomeTimeEvent;
import com.mellario.classschedule.util.SharedPreferencesUtils;
import com.mellario.classschedule.view.GridFrameLayout;
import com.mellario.classschedule.view.ShareView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

/**
 * The week grid of the current course table: a top bar with the table's name and a menu button,
 * the week labels, and per row its label and class time beside the course blocks.
 */
public class GridFragment extends Fragment {
    /**
     * Kept even before the view exists; redraw hands this list to the grid once onCreateView has
     * created it.
     */
    private List<Course> mCourses = new ArrayList<>();
    private onAddButtonClickListener mOnAddButtonClickListener;
    /**
     * This field and mOnTopItemSelected are handed to their views only in onCreateView, so their
     * setters take effect only if they are called before the view is created. The menu listener,
     * by contrast, is read at click time.
     */
    private GridFrameLayout.OnItemClickListener mOnItemClickListener;
    private View.OnClickListener mOnTopItemSelected;
    /**
     * Set in onCreateView by table type; its length is the number of grid rows and of time cells.
     */
    private String[] mRowLabels;
    // The views are kept after onDestroyView so that the last drawn grid can still be saved.
    private View mHeader;
    private View mContent;
    private LinearLayout mTimeColumn;
    private GridFrameLayout mGridFrameLayout;

    public interface onAddButtonClickListener {
        void onTopButtonClick();
    }

    public void setOnAddButtonClickListener(onAddButtonClickListener listener) {
        mOnAddButtonClickListener = listener;
    }

    public void setOnItemClickListener(GridFrameLayout.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnTopItemSelected(View.OnClickListener listener) {
        mOnTopItemSelected = listener;
    }

    /**
     * May be called before the view exists; the grid is drawn from this list once it does.
     */
    public void updateData(List<Course> courses) {
        // Copied so that later changes to the caller's list do not change what the grid shows.
        mCourses = new ArrayList<>(courses);
        redraw();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        // Registered here and unregistered in onDestroyView, so time updates arrive only while the
        // view exists.
        EventBus.getDefault().register(this);
        CourseTable table = GlobalConfigure.getInstance().getCourseTable();
        TextView title = view.findViewById(R.id.grid_title);
        // Falls back to the generic course table title when no table is current.
        title.setText(table == null ? getString(R.string.course_table) : table.getCourseTableName());
        title.setOnClickListener(mOnTopItemSelected);
        view.findViewById(R.id.grid_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAddButtonClickListener != null) {
                    mOnAddButtonClickListener.onTopButtonClick();
                }
            }
        });

        // Type 0 uses time_array2 and week_array3, type 1 uses time_array1 and week_array, and any
        // other value uses time_array and week_array.
        int type = GlobalConfigure.getInstance().getCurrentTableType();
        mRowLabels = getResources().getStringArray(type == 0 ? R.array.time_array2
                : type == 1 ? R.array.time_array1 : R.array.time_array);
        String[] weekLabels = getResources().getStringArray(type == 0 ? R.array.week_array3 : R.array.week_array);
        LinearLayout header = view.findViewById(R.id.grid_header);
        for (String label : weekLabels) {
            TextView textView = new TextView(getContext());
            textView.setText(label);
            textView.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 gives every week label an equal share of the header, which
            // matches the equal columns of the grid.
            header.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mHeader = header;
        mContent = view.findViewById(R.id.grid_content);

        mTimeColumn = view.findViewById(R.id.grid_time_column);
        mTimeColumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChangeClassTimeActivity.class));
            }
        });
        fillTimeColumn();

        mGridFrameLayout = view.findViewById(R.id.grid_frame_layout);
        // The label arrays fix the grid's size: one row per row label and one column per week
        // label.
        mGridFrameLayout.setTable(mRowLabels.length, weekLabels.length);
        mGridFrameLayout.setOnItemClickListener(mOnItemClickListener);
        redraw();
        return view;
    }

    /**
     * One cell per row: its label and the stored start and end time of that class.
     */
    private void fillTimeColumn() {
        // The stored value is a JSON list of int arrays, each read as {start hour, start minute,
        // end hour, end minute}; the list needs at least one entry per row label.
        String json = (String) SharedPreferencesUtils.get(getContext(), "ten_class_times_list", "");
        List<int[]> times = new Gson().fromJson(json, new TypeToken<List<int[]>>() {
        }.getType());
        // Cleared first so that a refill after a time change replaces the cells instead of
        // appending to them.
        mTimeColumn.removeAllViews();
        // This is the same dimension as GridFrameLayout's row height, so each time cell lines up
        // with its grid row.
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.grid_row_height);
        for (int i = 0; i < mRowLabels.length; i++) {
            int[] time = times.get(i);
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            // For example, label "1" with {8, 0, 8, 45} gives three lines: 1, 08:00 and 08:45.
            cell.setText(String.format(Locale.getDefault(), "%s\n%02d:%02d\n%02d:%02d",
                    mRowLabels[i], time[0], time[1], time[2], time[3]));
            mTimeColumn.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    /**
     * Delivered on the main thread because the handler rebuilds views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpDataHomeTimeEvent(UpDataHomeTimeEvent event) {
        fillTimeColumn();
    }

    private void redraw() {
        // Null until onCreateView, which draws the list itself once the grid exists.
        if (mGridFrameLayout != null) {
            mGridFrameLayout.setCourses(mCourses);
        }
    }

    /**
     * Stores the course in the current table with its slots, then shows it.
     */
    public void addCourse(Course course) {
        // Needs a current course table. The course is saved before its slots so that its generated
        // id exists for their courseId.
        course.setCourseTableId(GlobalConfigure.getInstance().getCourseTable().getCourseTableId());
        course.save();
        for (AddCourseTimeItem item : course.getOldTimeItems()) {
            item.setCourseId(course.getId());
            item.save();
        }
        mCourses.add(course);
        redraw();
    }

    /**
     * Deletes the course and its slots from the database and from the grid.
     */
    public void removeCourse(Course course) {
        String id = String.valueOf(course.getId());
        // Slots are deleted by courseId before the course row itself. The in-memory list is then
        // matched by id, not by object, so another instance with the same id is removed too, as is
        // every entry that shares that id.
        DataSupport.deleteAll(AddCourseTimeItem.class, "courseId=?", id);
        DataSupport.deleteAll(Course.class, "id=?", id);
        for (Iterator<Course> it = mCourses.iterator(); it.hasNext(); ) {
            if (it.next().getId() == course.getId()) {
                it.remove();
            }
        }
        redraw();
    }

    /**
     * The grid as <cache dir>/name.png; returns its path, or null if it could not be made.
     */
    public String saveToCache(String name) {
        // The application context: this fragment may already be detached when the host asks.
        return savePicture(new File(App.getContext().getCacheDir(), name + ".png"));
    }

    public void share(ShareView.OnResult onResult) {
        // Files go to the app's external pictures directory and are named by the current time in
        // milliseconds, so each share writes a new file.
        File dir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String path = savePicture(new File(dir, System.currentTimeMillis() + ".png"));
        // A null path means the views have no size yet or the write failed; in either case the
        // caller gets the create_image_failed text.
        if (path == null) {
            onResult.onFail(App.getContext().getString(R.string.create_image_failed));
        } else {
            onResult.onSuccess(path);
        }
    }

    private String savePicture(File file) {
        // Draws the header above the content, as ShareView stacks its views; returns null until
        // the view has been created once.
        return mContent == null ? null : ShareView.saveView(file, mHeader, mContent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
