/*
 * Shows a dialog with an hour picker and a minute picker and reports the choice through three
 * listeners. OK passes the picked hour and minute to the selection listener, and the do-not-notice
 * button calls its own listener; both then call the final listener. Closing the dialog in any
 * other way calls none of them. The buttons call their listeners directly, so the listener for
 * each button and the final listener must be set before show.
 */
package com.mellario.classschedule.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.R;

/**
 * Dialog picking a reminder's lead time in hours and minutes, or turning the reminder off.
 */
public class HourMinutePicker {

    private final Context mContext;
    private OnSelectedItemChangeListener mOnSelectedItemChangeListener;
    private OnDonotNoticeButtonListener mOnDonotNoticeButtonListener;
    private OnFinalListener mOnFinalListener;

    public HourMinutePicker(Context context) {
        mContext = context;
    }

    public HourMinutePicker onPositive(OnSelectedItemChangeListener listener) {
        mOnSelectedItemChangeListener = listener;
        return this;
    }

    public HourMinutePicker OnDonotNoticeButtonClick(OnDonotNoticeButtonListener listener) {
        mOnDonotNoticeButtonListener = listener;
        return this;
    }

    public HourMinutePicker OnFinal(OnFinalListener listener) {
        mOnFinalListener = listener;
        return this;
    }

    public HourMinutePicker show() {
        // Hours run from 0 to 23 and minutes from 0 to 59, because a NumberPicker's minimum stays
        // 0 unless it is set.
        final NumberPicker hour = picker(23);
        final NumberPicker minute = picker(59);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setGravity(Gravity.CENTER);
        layout.addView(hour);
        layout.addView(minute);
        new MaterialDialog.Builder(mContext)
                .title(R.string.dialog_lead_time)
                .customView(layout, false)
                .positiveText(android.R.string.ok)
                .negativeText(R.string.donot_notice)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The values are read when OK is pressed, so they are what the user
                        // scrolled to, not the starting values.
                        mOnSelectedItemChangeListener.OnSelectedItemsChange(hour.getValue(), minute.getValue());
                        mOnFinalListener.onFinal();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mOnDonotNoticeButtonListener.onClick();
                        mOnFinalListener.onFinal();
                    }
                })
                .show();
        return this;
    }

    private NumberPicker picker(int max) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setMaxValue(max);
        return picker;
    }

    public interface OnSelectedItemChangeListener {
        void OnSelectedItemsChange(int hour, int minute);
    }

    public interface OnDonotNoticeButtonListener {
        void onClick();
    }

    public interface OnFinalListener {
        void onFinal();
    }
}
