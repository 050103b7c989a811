/*
 * Filter for a FilterableAdapter: performFiltering picks matches from the adapter's full list, and
 * publishResults stores the filter text and changes the shown list by the difference between what
 * is shown and what matched. Only differing rows are removed or added, through superRemove and
 * superAdd, so the full list stays complete.
 */
package com.telvovia.android.sidebar.ui;

import android.util.Log;
import android.widget.Filter;

import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.SidebarObject;

import java.util.ArrayList;
import java.util.List;

class ItemFilter extends Filter {
    final FilterableAdapter adapter;

    ItemFilter(FilterableAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence cs) {
        Log.d("FilterAdapter", "filtering on '" + cs + "'");
        FilterResults fr = new FilterResults();
        // Null or empty text means no filter, so every item of the full list is returned.
        if (cs == null || cs.length() == 0) {
            fr.values = new ArrayList(adapter.unfilteredItems);
            fr.count = adapter.items.size();
        } else {
            // Lower-cased once here; passesSearch gets the same lower-case form that
            // FilterableAdapter.add passes.
            String searchString = cs.toString().toLowerCase();
            List filtered = new ArrayList();
            for (Object o : adapter.unfilteredItems) {
                SidebarObject oi = (SidebarObject)o;
                // Items with status OTHER stay listed whatever the text.
                if (oi.operationStatus == MessageStatus.OTHER || oi.passesSearch(searchString))
                    filtered.add(oi);
            }
            fr.values = filtered;
            fr.count = filtered.size();
        }
        return fr;
    }

    @Override
    protected void publishResults(CharSequence cs, FilterResults fr) {
        if (cs == null || cs.length() == 0)
            adapter.filterString = null;
        else
            adapter.filterString = cs.toString().toLowerCase();

        List newItems = (List)fr.values;
        // Example: shown [a,b,c] and matched [b,c,d] leave toBeRemoved [a] and newItems [d].
        List toBeRemoved = new ArrayList(adapter.items);
        toBeRemoved.removeAll(newItems);
        newItems.removeAll(adapter.items);
        for (Object objectToRemove : toBeRemoved) {
            SidebarObject oi = (SidebarObject)objectToRemove;
            adapter.superRemove(oi);
        }
        for (Object objectToAdd : newItems) {
            SidebarObject oi = (SidebarObject)objectToAdd;
            adapter.superAdd(oi);
        }

        // Sorts only when rows were added, since removals keep the remaining order.
        if (!newItems.isEmpty())
            adapter.sort();

        adapter.parent.notifyDataSetChanged();
    }
}
