/*
 * Holds the caller's exam list and changes it in place: addExam saves and then appends, and
 * removeItems deletes each exam from the database and the list. Outside edit mode a row tap goes
 * to onItemClick; in edit mode it toggles the check box, whose listener stores the choice in the
 * Exam's selected flag and reports onItemSelected. setEditMode redraws every row to show or hide
 * the boxes.
 */
package com.mellario.classschedule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mellario.classschedule.R;
import com.mellario.classschedule.bean.Exam;
import com.mellario.classschedule.bean.Time;
import com.mellario.classschedule.util.ResourceUtil;
import com.mellario.classschedule.util.TimeUtil;

import java.util.List;
import java.util.Locale;

/**
 * Exam rows (colour mark, name, date-time, place) over the list it is given, with check boxes in
 * edit mode. Changes are made to that same list, which the callers also read by position.
 */
public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ViewHolder> {
    private final List<Exam> examList;
    private boolean editMode;
    private OnItemClickListener listener;

    public ExamAdapter(List<Exam> examList) {
        this.examList = examList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<Exam> getExamList() {
        return examList;
    }

    public void addExam(Exam exam) {
        // Stored first; the exam then goes at the end, the index that notifyItemInserted is given.
        exam.save();
        examList.add(exam);
        notifyItemInserted(examList.size() - 1);
    }

    public void updateList(int position) {
        notifyItemChanged(position);
    }

    public void removeItems(List<Exam> exams) {
        for (Exam exam : exams) {
            exam.delete();
            // remove(Object) drops the matching exam, not an index; the given list must not be
            // examList itself, or the loop would change the list it walks.
            examList.remove(exam);
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam, parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (editMode) {
                // toggle fires the box's change listener, so a row tap in edit mode selects just
                // as tapping the box does.
                holder.checkBox.toggle();
            } else {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Exam exam = examList.get(position);
        Context context = holder.itemView.getContext();
        Time t = exam.getTime();
        // Month and day are written unpadded, so month 6 and day 9 give "-6-9", not "-06-09"; this
        // string, trailing space included, is what TimeUtil.getWeek is given.
        String date = t.getYear() + "-" + t.getMonth() + "-" + t.getDay() + " ";
        holder.name.setText(exam.getName());
        // Example: an exam at 9:05 ends the text with " 09:05".
        holder.time.setText(date + TimeUtil.getWeek(date) + String.format(Locale.getDefault(), " %02d:%02d", t.getHour(), t.getMinute()));
        holder.place.setText(exam.getPlace());
        int[] colorIds = ResourceUtil.getColorArrayId(context, R.array.colorPickerArray);
        int colorId = exam.getColorId();
        // A colorId that matches no swatch leaves the mark blank, as the editor then selects none.
        holder.colorMark.setBackgroundColor(colorId >= 0 && colorId < colorIds.length
                ? ContextCompat.getColor(context, colorIds[colorId]) : Color.TRANSPARENT);
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Binding sets the box without reporting it as a selection change.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Selection lives on the Exam, not on the holder, so a recycled row shows its own exam's
        // box state.
        holder.checkBox.setChecked(exam.isSelected());
        holder.checkBox.setOnCheckedChangeListener((box, checked) -> {
            int pos = holder.getAdapterPosition();
            Exam e = examList.get(pos);
            e.setSelected(checked);
            // Reports the live exam and its current position; a listener must be set before edit
            // mode is used.
            listener.onItemSelected(holder.itemView, e, pos);
        });
    }

    @Override
    public int getItemCount() {
        return examList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemSelected(View view, Exam exam, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View colorMark;
        final TextView name;
        final TextView time;
        final TextView place;
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            colorMark = itemView.findViewById(R.id.item_exam_color);
            name = itemView.findViewById(R.id.item_exam_name);
            time = itemView.findViewById(R.id.item_exam_time);
            place = itemView.findViewById(R.id.item_exam_place);
            checkBox = itemView.findViewById(R.id.item_exam_check);
        }
    }
}
