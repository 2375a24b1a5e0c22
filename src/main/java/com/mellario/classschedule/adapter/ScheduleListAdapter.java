/*
 * Backs a ListView with a caller-owned list of SimpleListItem rows and binds each row's image,
 * title and subtitle into the item_schedule_list layout. addItem and removeItem change the shared
 * list and then notify the view so it redraws. getArrayList returns that same list, so edits made
 * through it reach the adapter but do not trigger a redraw.
 */
package com.mellario.classschedule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.classschedule.R;
import com.mellario.classschedule.bean.SimpleListItem;

import java.util.ArrayList;

/**
 * ListView rows of a course's time slots: image, title and subtitle of each SimpleListItem.
 */
public class ScheduleListAdapter extends BaseAdapter {
    private final ArrayList<SimpleListItem> items;

    public ScheduleListAdapter(ArrayList<SimpleListItem> items) {
        // The list is kept by reference, not copied, so the caller and the adapter share it.
        this.items = items;
    }

    public void addItem(SimpleListItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // This removes by index, so a position out of range throws IndexOutOfBoundsException
        // before the view is notified.
        items.remove(position);
        notifyDataSetChanged();
    }

    public ArrayList<SimpleListItem> getArrayList() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SimpleListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an item's id changes once an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the ListView offers one; inflating with attachToRoot false
        // leaves adding the row to the ListView.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_list, parent, false);
        SimpleListItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.item_schedule_image)).setImageResource(item.getImageId());
        ((TextView) view.findViewById(R.id.item_schedule_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.item_schedule_subtitle)).setText(item.getSubTitle());
        return view;
    }
}
