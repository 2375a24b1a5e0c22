/*
 * Builds a dialog with two 24-hour TimePickers for the start and end of a class period, preset
 * from a four-int array. OK posts a ReviseClassTimesEvent on the default EventBus with the four
 * picked values and the period's position. The change therefore reaches whatever subscriber is
 * registered there, not a direct callback. The builder is prepared in the constructor, and show
 * only displays it.
 */
package com.mellario.classschedule.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.R;
import com.mellario.classschedule.event.ReviseClassTimesEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog editing the start and end of one class period; OK posts a ReviseClassTimesEvent.
 */
public class SelectTimeDialog {

    private final MaterialDialog.Builder mBuilder;

    /**
     * @param times {startHour, startMinute, endHour, endMinute}
     */
    public SelectTimeDialog(Context context, String label, int[] times, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_time, null);
        final TimePicker start = preset(view, R.id.select_time_start, times[0], times[1]);
        // times must hold at least four entries: indexes 0 and 1 are the start, 2 and 3 the end.
        final TimePicker end = preset(view, R.id.select_time_end, times[2], times[3]);
        mBuilder = new MaterialDialog.Builder(context)
                .title(label)
                .customView(view, true)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The values follow the same order as times: a period from 8:00 to 8:45
                        // gives {8, 0, 8, 45}.
                        int[] ints = {start.getCurrentHour(), start.getCurrentMinute(),
                                end.getCurrentHour(), end.getCurrentMinute()};
                        // position is passed through unchanged so the subscriber knows which
                        // period to update.
                        EventBus.getDefault().post(new ReviseClassTimesEvent(ints, position));
                    }
                });
    }

    private static TimePicker preset(View view, int id, int hour, int minute) {
        TimePicker picker = view.findViewById(id);
        // The 24-hour view keeps hours in 0 to 23, the range the times array uses.
        picker.setIs24HourView(true);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        return picker;
    }

    public void show() {
        mBuilder.show();
    }
}
