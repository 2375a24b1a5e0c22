/*
 * Wraps a DatePicker in a MaterialDialog with OK, skip and cancel buttons. The constructor presets
 * the picker from a Time, converting its 1 to 12 month to the picker's 0 to 11. OK converts the
 * month back and calls the registered OnDateChangedListener once with the picked date, and skip
 * runs the neutral callback. OnNeutral must be called before show, because show captures the
 * neutral callback when it builds the dialog, while the OK listener is read only at click time.
 */
package com.mellario.classschedule.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.DatePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.R;
import com.mellario.classschedule.bean.Time;

/**
 * Dialog picking a date; the listener gets the real month (1 to 12), as Time keeps it.
 */
public class MyDatePickerDialog {

    private final Context mContext;
    private final DatePicker mPicker;
    private DatePicker.OnDateChangedListener mOnDateChangedListener;
    private MaterialDialog.SingleButtonCallback mNeutralCallback;

    /**
     * @param time the preset date, or null for today
     */
    public MyDatePickerDialog(Context context, Time time) {
        mContext = context;
        Time preset = time != null ? time : Time.getCurrentTime();
        mPicker = new DatePicker(context);
        // Example: a Time month of 3 (March) becomes picker month 2.
        mPicker.updateDate(preset.getYear(), preset.getMonth() - 1, preset.getDay());
    }

    public MyDatePickerDialog OnPositive(DatePicker.OnDateChangedListener listener) {
        mOnDateChangedListener = listener;
        return this;
    }

    public MyDatePickerDialog OnNeutral(MaterialDialog.SingleButtonCallback callback) {
        mNeutralCallback = callback;
        return this;
    }

    public MyDatePickerDialog show() {
        new MaterialDialog.Builder(mContext)
                .customView(mPicker, false)
                .positiveText(android.R.string.ok)
                .neutralText(R.string.skip)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The listener is called once, on OK only, rather than on every change;
                        // adding one to the zero-based month gives the real month that Time
                        // stores.
                        mOnDateChangedListener.onDateChanged(mPicker, mPicker.getYear(), mPicker.getMonth() + 1,
                                mPicker.getDayOfMonth());
                    }
                })
                .onNeutral(mNeutralCallback)
                .show();
        return this;
    }
}
