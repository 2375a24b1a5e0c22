/*
 * Serves each Pair in the list as one group, first as the group title and second as its rows, with
 * plain positions as ids. Views handed back as convertView are reused and fully refilled, so a
 * recycled row never keeps an old title. Callers change a SettingItem in place and call updateItem
 * to redraw.
 */
package com.mellario.classschedule.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mellario.classschedule.R;
import com.mellario.classschedule.bean.SettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings list: groups titled by a string, each with its SettingItem children.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    private final ArrayList<Pair<String, List<SettingItem>>> groups;

    public MyExpandableListAdapter(ArrayList<Pair<String, List<SettingItem>>> groups) {
        this.groups = groups;
    }

    /**
     * Redraws the rows after a child's subtitle was changed in place.
     */
    public void updateItem() {
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the size of the pair's list when asked, so a row added to that list shows
        // after updateItem.
        return groups.get(groupPosition).second.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition).first;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).second.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so after a reorder the same id names a different group; hasStableIds
        // reports false for this reason.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_group, parent, false);
        ((TextView) view.findViewById(R.id.setting_group_title)).setText(groups.get(groupPosition).first);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_child, parent, false);
        SettingItem item = groups.get(groupPosition).second.get(childPosition);
        ((TextView) view.findViewById(R.id.setting_child_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.setting_child_subtitle)).setText(item.getSubTitle());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so the list view passes each child tap to its child-click
        // listener.
        return true;
    }
}
