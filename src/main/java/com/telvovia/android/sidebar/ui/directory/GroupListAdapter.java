/*
 * Feeds a filterable list of groups into a ListView, where two sentinel items with ids "more" and
 * "search" become a more-row and a search field instead of group rows. getView picks or reuses a
 * row layout for each item type. For real groups it registers the row with the base adapter and
 * fills in the icon, display name and member count. Each group row gets a GroupClickListener that
 * opens that group's messages. sort orders groups through GroupSortComparator, which reads ourId
 * from this adapter.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.ui.FilterView;
import com.telvovia.android.sidebar.ui.FilterableAdapter;
import com.telvovia.android.sidebar.ui.RelativeLayoutWithNotify;

import java.util.ArrayList;

public class GroupListAdapter extends FilterableAdapter<Group> {

    private final static String TAG = "GroupListAdapter";

    public static final int GROUP_ITEM_TYPE = 0;
    public static final int MORE_ITEM_TYPE = 1;
    public static final int SEARCH_ITEM_TYPE = 2;

    /**
     * The current user's id, read once at construction; it is passed to displayName and read by
     * GroupSortComparator.
     */
    String ourId;
    final UserListActivity activity;

    public GroupListAdapter(UserListActivity activity, ArrayList<Group> values)
    {
        super(activity, R.layout.directory_group_adapter_list_entry, values);

        this.activity = activity;
        ourId = AppConfig.getInstance().getUser().id;
    }

    @Override
    public int getItemViewType(int position) {
        SidebarObject model = getItem(position);
        // An item with id "search" maps to 2 and "more" to 1; anything else is a group row (0).
        // Every value must stay below getViewTypeCount.
        return TextUtils.equals(model.id, "more") ? MORE_ITEM_TYPE :
                TextUtils.equals(model.id, "search") ? SEARCH_ITEM_TYPE :
                        GROUP_ITEM_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover all three type constants, or the ListView recycler would receive out-of-range
        // types.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        int type = getItemViewType(position);
        int currentViewType = -1;
        // -1 never equals a real type, so a view without a tag is always inflated again.
        if (convertView != null && convertView.getTag() != null) {
            // The type is stored under the layout id as a tag key, so a recycled row is reused
            // only for the same kind of item.
            currentViewType = (Integer) convertView.getTag(R.layout.directory_group_adapter_list_entry);
        }

        if (currentViewType != type) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (type) {
                case MORE_ITEM_TYPE:
                    view = inflater.inflate(R.layout.list_more_entry, parent, false);
                    break;
                case SEARCH_ITEM_TYPE:
                    // The search row forwards filter input to the activity, which acts as the
                    // FilterView listener.
                    FilterView filterView = (FilterView)inflater.inflate(R.layout.list_search_entry, parent, false);
                    filterView.setListener(activity);
                    view = filterView;
                    break;
                case GROUP_ITEM_TYPE:
                    view = inflater.inflate(R.layout.directory_group_adapter_list_entry, parent, false);
                    break;
                default:
                    view = convertView;
                    break;
            }

            if (view != null) {
                view.setTag(R.layout.directory_group_adapter_list_entry, type);
            }
        } else {
            view = convertView;
        }

        // Only group rows carry data; more and search rows are returned just as they were
        // inflated.
        if (type == GROUP_ITEM_TYPE) {
            Group group = getItem(position);
            // The row is handed to the base adapter together with its group before it is filled.
            rememberView((RelativeLayoutWithNotify) view, group);
            fillView((RelativeLayoutWithNotify) view, group);
        }

        return view;
    }

    public void fillView(final RelativeLayoutWithNotify view, final Group group) {

        ImageView iconView = (ImageView) view.findViewById(R.id.directory_group_adapter_list_entry_icon);
        iconView.setImageResource(R.drawable.ic_group);

        TextView nameView = (TextView) view.findViewById(R.id.directory_group_adapter_list_entry_name);
        nameView.setText(group.displayName(ourId));

        TextView subView = (TextView) view.findViewById(R.id.directory_group_adapter_list_entry_sub);
        // Uses the singular label only for exactly one member: 1 gives "1 member", 0 or 5 use the
        // plural. Without metadata the count is unknown and left blank.
        subView.setText(group.metadata == null ? "" : group.metadata.memberCount + " " +
                (group.metadata.memberCount == 1 ?
                        activity.getString(R.string.directory_user_list_member) :
                        activity.getString(R.string.directory_user_list_members)));

        // A new listener is set on each bind, so a recycled row always opens the group it now
        // shows.
        view.setOnClickListener(new GroupClickListener(this, group));
    }

    @Override
    public void sort() {
        // Applies the name order first, then lets the base class run its own sort step.
        sort(new GroupSortComparator(this));
        super.sort();
    }
}
