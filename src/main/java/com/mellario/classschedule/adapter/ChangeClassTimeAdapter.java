/*
 * Binds a label array and a parallel list of time arrays into rows and passes the position of a
 * tapped row to the listener set through setSelectOrientationListener. The caller changes an int[]
 * in the list and calls updateList with its position to redraw that one row.
 */
package com.mellario.classschedule.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellario.classschedule.R;

import java.util.List;
import java.util.Locale;

/**
 * One row per class period: its label and its time "HH:mm-HH:mm". Each int[] of times is
 * {startHour, startMinute, endHour, endMinute}, read by the same position as the labels.
 */
public class ChangeClassTimeAdapter extends RecyclerView.Adapter<ChangeClassTimeAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    private final String[] labels;
    private final List<int[]> times;
    private OnItemClickListener listener;

    public ChangeClassTimeAdapter(Context context, String[] labels, List<int[]> times) {
        this.inflater = LayoutInflater.from(context);
        this.labels = labels;
        this.times = times;
    }

    public void setSelectOrientationListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateList(int position) {
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.item_class_time, parent, false));
        // The position is read at click time, not bind time, so it stays right after rows move; a
        // listener must be set before any row is tapped.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int[] t = times.get(position);
        holder.label.setText(labels[position]);
        // Example: {8, 0, 8, 45} reads 08:00-08:45, as %02d pads single digits with a zero.
        holder.time.setText(String.format(Locale.getDefault(), "%02d:%02d-%02d:%02d", t[0], t[1], t[2], t[3]));
    }

    @Override
    public int getItemCount() {
        // The row count follows the labels, so times needs at least labels.length entries.
        return labels.length;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.item_class_time_label);
            time = itemView.findViewById(R.id.item_class_time_time);
        }
    }
}
