/*
 * Shows tableList plus one trailing add cell, so the count is tableList.size() + 1 and the add
 * cell sits at index tableList.size(). Cell taps and the add cell go to OnItemSelectedListener;
 * check box changes update checkedTables and go to OnItemSelectedDeleteListener together with the
 * live list. upAlldate switches edit mode and clears the checks, and upDeleat removes one table
 * from the database and from both lists. tableList is the caller's own list, so the caller sees
 * each removal.
 */
package com.mellario.classschedule.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.classschedule.R;
import com.mellario.classschedule.bean.AddCourseTimeItem;
import com.mellario.classschedule.bean.Course;
import com.mellario.classschedule.bean.CourseTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Grid of course tables, one cell per table (its cached picture and name) and a last "add new"
 * cell. In edit mode each table cell shows a check box.
 */
public class CourseEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TABLE = 0;
    private static final int TYPE_ADD = 1;

    private final List<CourseTable> tableList;
    private final LayoutInflater inflater;
    /** Tables whose box is checked, so recycled cells show the right state. */
    private final List<CourseTable> checkedTables = new ArrayList<>();
    private boolean editing;
    private OnItemSelectedListener selectedListener;
    private OnItemSelectedDeleteListener deleteListener;

    public CourseEditAdapter(List<CourseTable> tableList, Context context) {
        this.tableList = tableList;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedListener(OnItemSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setDeleteListener(OnItemSelectedDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Turns edit mode on or off; every box starts unchecked.
     */
    public void upAlldate(boolean editing) {
        this.editing = editing;
        checkedTables.clear();
        notifyDataSetChanged();
    }

    /**
     * Deletes the table at this position from the database, with its courses and their time
     * slots, and from the list.
     */
    public void upDeleat(int position) {
        CourseTable table = tableList.get(position);
        for (Course course : table.getCourseItems()) {
            // Deletion runs from child to parent: time slots by each course's id, then the courses
            // by table id, then the table row.
            DataSupport.deleteAll(AddCourseTimeItem.class, "courseId=?", String.valueOf(course.getId()));
        }
        DataSupport.deleteAll(Course.class, "courseTableId=?", String.valueOf(table.getCourseTableId()));
        DataSupport.deleteAll(CourseTable.class, "id=?", String.valueOf(table.getCourseTableId()));
        tableList.remove(position);
        // Also dropped from the checked set, so a removed table is no longer counted as checked.
        checkedTables.remove(table);
        // A full refresh, since every later cell and the add cell shift up by one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell is the one past the last table: with 3 tables it is position 3.
        return position == tableList.size() ? TYPE_ADD : TYPE_TABLE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            View view = inflater.inflate(R.layout.item_course_add, parent, false);
            // The add cell gets a bare anonymous holder, as onBindViewHolder has nothing to bind
            // in it.
            view.setOnClickListener(v -> selectedListener.onClickaddNew());
            return new RecyclerView.ViewHolder(view) {
            };
        }
        TableHolder holder = new TableHolder(inflater.inflate(R.layout.item_course_table, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is taken at click time, so it matches the table even after deletions
            // have shifted cells.
            int pos = holder.getAdapterPosition();
            selectedListener.onItemSelect(pos, tableList.get(pos), holder.checkBox);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof TableHolder)) {
            return;
        }
        TableHolder holder = (TableHolder) viewHolder;
        CourseTable table = tableList.get(position);
        holder.name.setText(table.getCourseTableName());
        String path = table.getCacheFilePath();
        // A missing path or file clears the picture, so a recycled cell never shows another
        // table's image.
        if (path != null && new File(path).exists()) {
            holder.picture.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            holder.picture.setImageDrawable(null);
        }
        holder.checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
        // Binding sets the box without reporting it to the delete listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkedTables.contains(table));
        // The change is recorded in checkedTables before the listener is told, so a rebind after
        // scrolling restores the box.
        holder.checkBox.setOnCheckedChangeListener((box, isChecked) -> {
            int pos = holder.getAdapterPosition();
            if (isChecked) {
                checkedTables.add(tableList.get(pos));
            } else {
                checkedTables.remove(tableList.get(pos));
            }
            deleteListener.onItemSelected(pos, holder.checkBox, isChecked, tableList);
        });
    }

    @Override
    public int getItemCount() {
        // With an empty list the grid still shows the add cell alone.
        return tableList.size() + 1;
    }

    public interface OnItemSelectedListener {
        void onItemSelect(int position, CourseTable courseTable, CheckBox checkBox);

        void onClickaddNew();
    }

    public interface OnItemSelectedDeleteListener {
        void onItemSelected(int position, CheckBox buttonView, boolean isChecked, List<CourseTable> tableList);
    }

    static class TableHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name;
        final CheckBox checkBox;

        TableHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.item_course_table_image);
            name = itemView.findViewById(R.id.item_course_table_name);
            checkBox = itemView.findViewById(R.id.item_course_table_check);
        }
    }
}
