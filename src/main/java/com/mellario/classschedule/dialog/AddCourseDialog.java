/*
 * Builds a dialog for one class slot with three pickers: a weekday picker filled from
 * week_string_array, a 24-hour start-time picker and a duration picker in five-minute steps. The
 * constructor inflates and presets the pickers, onPositive and OnDeleteButtonClick register
 * callbacks, and show builds and displays the MaterialDialog. On OK the picker values are turned
 * back into minutes since midnight and a duration in minutes, then passed on with a label from
 * StringUtil.periods. Each listener is read only when its button is pressed, so it should be
 * registered before then.
 */
package com.mellario.classschedule.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.R;
import com.mellario.classschedule.bean.AddCourseTimeItem;
import com.mellario.classschedule.util.StringUtil;

import java.util.Arrays;

/**
 * Dialog editing one class slot: weekday, start time and duration, with an optional delete button.
 */
public class AddCourseDialog {

    /**
     * Minutes per duration-picker step; a picker index times this gives the duration in minutes.
     */
    private static final int DURATION_STEP = 5;

    private final Context mContext;
    private final boolean mHideDelete;
    private final View mView;
    private final String[] mWeekdays;
    private final NumberPicker mWeekdayPicker;
    private final TimePicker mStartPicker;
    private final NumberPicker mDurationPicker;
    private OnSelectedItemChangeListener mOnSelectedItemChangeListener;
    private OnDeleteButtonListener mOnDeleteButtonListener;

    /**
     * @param item       the slot to preset the pickers from
     * @param hideDelete true leaves out the delete button
     */
    public AddCourseDialog(Context context, AddCourseTimeItem item, boolean hideDelete) {
        mContext = context;
        mHideDelete = hideDelete;
        // The view is inflated with no parent because MaterialDialog places it itself.
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_add_course, null);
        mWeekdays = context.getResources().getStringArray(R.array.week_string_array);
        mWeekdayPicker = mView.findViewById(R.id.add_course_weekday);
        // The picker's minimum stays 0, so values 0 to length-1 index mWeekdays directly.
        mWeekdayPicker.setMaxValue(mWeekdays.length - 1);
        mWeekdayPicker.setDisplayedValues(mWeekdays);
        mStartPicker = mView.findViewById(R.id.add_course_start);
        mStartPicker.setIs24HourView(true);
        // Durations go in steps of DURATION_STEP minutes, up to five hours.
        String[] durations = new String[300 / DURATION_STEP + 1];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = String.valueOf(i * DURATION_STEP);
        }
        mDurationPicker = mView.findViewById(R.id.add_course_duration);
        mDurationPicker.setMaxValue(durations.length - 1);
        mDurationPicker.setDisplayedValues(durations);
        // The caller may pass a null item; the pickers then keep their defaults.
        if (item != null) {
            // indexOf gives -1 for a weekday string not in the array, and max clamps that to 0,
            // the first day.
            mWeekdayPicker.setValue(Math.max(0, Arrays.asList(mWeekdays).indexOf(item.getWeekDay())));
            // The start is stored as minutes since midnight: 570 gives hour 9 and minute 30.
            mStartPicker.setCurrentHour(item.getStartTime() / 60);
            mStartPicker.setCurrentMinute(item.getStartTime() % 60);
            // Integer division rounds down to a whole step: 47 minutes selects index 9, shown as
            // 45.
            mDurationPicker.setValue(item.getDuration() / DURATION_STEP);
        }
    }

    public AddCourseDialog onPositive(OnSelectedItemChangeListener listener) {
        mOnSelectedItemChangeListener = listener;
        return this;
    }

    public AddCourseDialog OnDeleteButtonClick(OnDeleteButtonListener listener) {
        mOnDeleteButtonListener = listener;
        return this;
    }

    public AddCourseDialog show() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .title(R.string.dialog_class_time)
                .customView(mView, true)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Example: a start of 9:30 gives 570, and duration index 18 gives 90
                        // minutes.
                        int start = mStartPicker.getCurrentHour() * 60 + mStartPicker.getCurrentMinute();
                        int duration = mDurationPicker.getValue() * DURATION_STEP;
                        // The picker value indexes mWeekdays, so the listener gets the weekday
                        // string rather than its index.
                        mOnSelectedItemChangeListener.OnSelectedItemsChange(mWeekdays[mWeekdayPicker.getValue()],
                                start, duration, StringUtil.periods(start, duration));
                    }
                });
        // The neutral delete button is added only when the constructor was not told to hide it.
        if (!mHideDelete) {
            builder.neutralText(R.string.delete).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    mOnDeleteButtonListener.onDeleteClick();
                }
            });
        }
        builder.show();
        return this;
    }

    public interface OnSelectedItemChangeListener {
        void OnSelectedItemsChange(String weekDay, int startMinutes, int durationMinutes, String label);
    }

    public interface OnDeleteButtonListener {
        void onDeleteClick();
    }
}
