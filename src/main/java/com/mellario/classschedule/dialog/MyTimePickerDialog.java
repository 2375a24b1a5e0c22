/*
 * Wraps a 24-hour TimePicker in a MaterialDialog, preset from a Time or from the current time.
 * Pressing OK passes the picked hour and minute to the OnTimeChangedListener once, rather than on
 * every change. The listener set through onPositive is read when OK is pressed, and Cancel reports
 * nothing.
 */
package com.mellario.classschedule.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.bean.Time;

/**
 * Dialog picking an hour and minute (24-hour clock).
 */
public class MyTimePickerDialog {

    private final Context mContext;
    private final TimePicker mPicker;
    private TimePicker.OnTimeChangedListener mOnTimeChangedListener;

    /**
     * @param time the preset time, or null for now
     */
    public MyTimePickerDialog(Context context, Time time) {
        mContext = context;
        Time preset = time != null ? time : Time.getCurrentTime();
        mPicker = new TimePicker(context);
        // The 24-hour view makes the hour set and read here span 0 to 23, matching Time's hour.
        mPicker.setIs24HourView(true);
        mPicker.setCurrentHour(preset.getHour());
        mPicker.setCurrentMinute(preset.getMinute());
    }

    public MyTimePickerDialog onPositive(TimePicker.OnTimeChangedListener listener) {
        mOnTimeChangedListener = listener;
        return this;
    }

    public MyTimePickerDialog show() {
        new MaterialDialog.Builder(mContext)
                .customView(mPicker, false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mOnTimeChangedListener.onTimeChanged(mPicker, mPicker.getCurrentHour(), mPicker.getCurrentMinute());
                    }
                })
                .show();
        return this;
    }
}
