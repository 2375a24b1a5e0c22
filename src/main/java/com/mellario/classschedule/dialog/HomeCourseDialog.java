/*
 * Shows a course's name, comment and time slots, or a new-course prompt for a blank cell, with
 * cancel and OK buttons. Cancel goes straight to the listener. OK starts AddCourseActivity with
 * the course and the grid position set through setmStartTimeIndex and setmWeekdayIndex. It does
 * this through a headless ResultFragment, so the context must be a FragmentActivity. The extras in
 * the result decide whether the listener hears of an add or edit or of a delete.
 */
package com.mellario.classschedule.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellario.classschedule.R;
import com.mellario.classschedule.activity.AddCourseActivity;
import com.mellario.classschedule.bean.AddCourseTimeItem;
import com.mellario.classschedule.bean.Course;

/**
 * A course of the schedule (null for a blank cell). OK opens AddCourseActivity and reports its
 * result: an added or edited course, or a deleted one.
 */
public class HomeCourseDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final Course mCourse;
    private OnclickListener mOnclickListener;
    /**
     * This grid position is sent to the editor as extras; it stays 0 unless the setters are called
     * before OK.
     */
    private int mStartTimeIndex;
    private int mWeekdayIndex;

    public HomeCourseDialog(Context context, int style, Course course) {
        super(context, style);
        mContext = context;
        mCourse = course;
        setContentView(R.layout.dialog_home_detail);
        String details;
        if (course == null) {
            details = context.getString(R.string.dialog_new_course);
        } else {
            // The text is built as the name, then the comment if it is non-empty, then one "title
            // subtitle" line per time slot.
            StringBuilder sb = new StringBuilder(course.getCourseName());
            if (!TextUtils.isEmpty(course.getComment())) {
                sb.append('\n').append(course.getComment());
            }
            for (AddCourseTimeItem item : course.getTimeItems()) {
                sb.append('\n').append(item.getTitle()).append(' ').append(item.getSubTitle());
            }
            details = sb.toString();
        }
        ((TextView) findViewById(R.id.dialog_detail_title)).setText(R.string.dialog_course);
        ((TextView) findViewById(R.id.dialog_detail_text)).setText(details);
        findViewById(R.id.dialog_course_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_course_ok).setOnClickListener(this);
    }

    public void setmOnclickListener(OnclickListener listener) {
        mOnclickListener = listener;
    }

    public void setmStartTimeIndex(int startTimeIndex) {
        mStartTimeIndex = startTimeIndex;
    }

    public void setmWeekdayIndex(int weekdayIndex) {
        mWeekdayIndex = weekdayIndex;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_course_cancel) {
            mOnclickListener.onItmeClick(this, R.id.dialog_course_cancel);
            return;
        }
        Intent intent = new Intent(mContext, AddCourseActivity.class)
                .putExtra("EXTRA_COURSE_DATA", mCourse)
                .putExtra("EXTRA_START_TIME_INDEX_DATA", mStartTimeIndex)
                .putExtra("EXTRA_WEEK_DAY_INDEX_DATA", mWeekdayIndex);
        ResultFragment.start(mContext, intent, new ResultFragment.Callback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // A cancelled editor, or any code other than RESULT_OK, reports nothing and this
                // dialog stays open.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // AddCourseActivity sends NEW_COURSE for an add or edit, only OLD_COURSE for a delete.
                Course oldCourse = data.getParcelableExtra(AddCourseActivity.OLD_COURSE);
                Course newCourse = data.getParcelableExtra(AddCourseActivity.NEW_COURSE);
                // newCourse is checked first, so a result carrying both extras counts as an add or
                // edit, and one carrying neither is ignored. Unlike HomeExamDialog, this dialog
                // does not dismiss itself here.
                if (newCourse != null) {
                    mOnclickListener.onItmeOkClick(HomeCourseDialog.this, oldCourse, newCourse);
                } else if (oldCourse != null) {
                    mOnclickListener.onItmeDeleatClick(HomeCourseDialog.this, oldCourse);
                }
            }
        });
    }

    public interface OnclickListener {
        void onItmeClick(HomeCourseDialog dialog, int viewId);

        void onItmeOkClick(HomeCourseDialog dialog, Course olderCourse, Course newCourse);

        void onItmeDeleatClick(HomeCourseDialog dialog, Course olderCourse);
    }

    /**
     * Headless fragment that starts an editor for a result on behalf of a dialog (which gets no
     * results), hands the result to a callback and removes itself.
     */
    public static class ResultFragment extends Fragment {

        /**
         * The callback is held only in memory, so a recreated fragment starts without one.
         */
        private Callback mCallback;

        interface Callback {
            void onResult(int resultCode, Intent data);
        }

        static void start(Context context, Intent intent, Callback callback) {
            ResultFragment fragment = new ResultFragment();
            fragment.mCallback = callback;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
            // Request code 1 is fixed; each fragment serves a single request, so onActivityResult
            // does not check it.
            fragment.startActivityForResult(intent, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The fragment is removed first, so each one handles exactly one result.
            getFragmentManager().beginTransaction().remove(this).commitNow();
            // A fragment restored after the activity was recreated has no callback left.
            if (mCallback != null) {
                mCallback.onResult(resultCode, data);
            }
        }
    }
}
