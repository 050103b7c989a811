/*
 * Presents two or three ItemAdapters as the groups of an expandable list, with one title per
 * group. A group position indexes the name list and the adapter list in parallel, and every child
 * query or child view is handed to the matching adapter, so each section keeps its own rows. Each
 * adapter gets this object as its parent at construction, so its removals, sorts and filter
 * results can ask the expandable list to refresh. filter sends the same text to every section and
 * then refreshes.
 */
package com.telvovia.android.sidebar.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovia.android.sidebar.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandableSectionAdapter extends BaseExpandableListAdapter {
    private BaseHeaderActivity activity;
    /**
     * Group titles, index-aligned with arrayAdapters: entry i titles section i.
     */
    private List groupNames;
    private List arrayAdapters;

    /**
     * Two-section form: section1 and adapter1 become group 0, and section2 and adapter2 become
     * group 1.
     */
    public ExpandableSectionAdapter(BaseHeaderActivity activity, String section1, ItemAdapter adapter1, String section2, ItemAdapter adapter2) {
        this.activity = activity;
        groupNames = new ArrayList(2);
        groupNames.add(section1);
        groupNames.add(section2);
        arrayAdapters = new ArrayList(2);
        // Linking the parent lets the adapter's remove, sort and filter results call back into
        // notifyDataSetChanged here.
        adapter1.setParent(this);
        arrayAdapters.add(adapter1);
        adapter2.setParent(this);
        arrayAdapters.add(adapter2);
    }

    /**
     * Three-section form; section0 becomes group 0, so groups keep the order of the arguments.
     */
    public ExpandableSectionAdapter(BaseHeaderActivity activity, String section0, ItemAdapter adapter0, String section1, ItemAdapter adapter1, String section2, ItemAdapter adapter2) {
        this.activity = activity;
        groupNames = new ArrayList(3);
        groupNames.add(section0);
        groupNames.add(section1);
        groupNames.add(section2);
        arrayAdapters = new ArrayList(3);
        adapter0.setParent(this);
        arrayAdapters.add(adapter0);
        adapter1.setParent(this);
        arrayAdapters.add(adapter1);
        adapter2.setParent(this);
        arrayAdapters.add(adapter2);
    }

    @Override
    public int getGroupCount() {
        return arrayAdapters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children of a group are the rows its adapter currently lists, so an item hidden by the
        // filter is not counted.
        return ((ItemAdapter)arrayAdapters.get(groupPosition)).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((ItemAdapter)arrayAdapters.get(groupPosition)).getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // ItemAdapter does not override ArrayAdapter's getItemId, which returns the position, so
        // ids repeat across groups; this is why hasStableIds reports false.
        return ((ItemAdapter)arrayAdapters.get(groupPosition)).getItemId(childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        // Inflates only when there is no recycled row; the arrow and title are set on every call,
        // so a reused row never keeps another group's state.
        if (convertView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_arrays_adapter_group, viewGroup, false);
        }

        ImageView expandView = (ImageView)convertView.findViewById(R.id.expandable_arrays_adapter_group_expand);
        // Arrow points up while the group is open and down while it is closed.
        expandView.setImageResource(isExpanded ? R.drawable.expand_up_black : R.drawable.expand_down_black);
        TextView titleView = (TextView)convertView.findViewById(R.id.expandable_arrays_adapter_group_title);
        titleView.setText((CharSequence)groupNames.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ItemAdapter adapter = (ItemAdapter)arrayAdapters.get(groupPosition);
        // The section's adapter builds the row and receives the recycled view to reuse.
        return adapter.getView(childPosition, convertView, viewGroup);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    
    /**
     * Android's Filter runs asynchronously, so this immediate refresh may still show the old rows;
     * ItemFilter refreshes the parent again when its results are published.
     */
    public void filter(CharSequence cs) {
        for (Object entry : arrayAdapters) {
            ItemAdapter adapter = (ItemAdapter)entry;
            adapter.filter(cs);
        }
        notifyDataSetChanged();
    }
}
