/*
 * ItemAdapter that keeps two lists: the inherited items, which are the rows shown, and
 * unfilteredItems, the full set that ItemFilter searches. Every mutation updates both lists,
 * except that add shows a new object only when it matches the current filterString. ItemFilter
 * sets filterString and moves rows in and out of the shown list through superAdd and superRemove,
 * leaving the full list untouched.
 */
package com.telvovia.android.sidebar.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;

import com.telvovia.android.sidebar.model.SidebarObject;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableAdapter<T extends SidebarObject> extends ItemAdapter<T> {
    private static final String TAG = "FilterAdapter";
    /**
     * Lower-cased current filter text, or null when nothing is filtered; written by
     * ItemFilter.publishResults.
     */
    String filterString = null;
    private ItemFilter filter = null;
    List<T> unfilteredItems;

    public FilterableAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        // Copied so that removing shown rows while filtering does not shrink the full list.
        unfilteredItems = new ArrayList(objects);
    }

    @Override
    public List<T> getAllItems() {
        return unfilteredItems;
    }

    @Override
    public void add(T object) {
        // With no filter every object is shown; with filter "ann" it is shown only if passesSearch
        // accepts "ann". Either way it joins the full list.
        if (filterString == null || object.passesSearch(filterString))
            super.add(object);
        unfilteredItems.add(object);
    }

    @Override
    public void remove(T object) {
        super.remove(object);
        unfilteredItems.remove(object);
    }

    @Override
    public void update(T object) {
        super.update(object);
        // Remove then add replaces an element equal to the object and moves it to the end of the
        // full list.
        unfilteredItems.remove(object);
        unfilteredItems.add(object);
    }

    @Override
    public void idChange(T object, String oldId) {
        // Checks the shown list first because ItemAdapter.idChange appends the object when the old
        // id is missing, which would show a row the filter hides.
        boolean foundit = false;
        for (Object o : getListedItems()) {
            SidebarObject oi = (SidebarObject)o;
            if (TextUtils.equals(oi.id, oldId)) {
                foundit = true;
                break;
            }
        }
        if (foundit) {
            super.idChange(object, oldId);
        }
        for (int i = 0; i < unfilteredItems.size(); i++) {
            SidebarObject oi = unfilteredItems.get(i);
            if (TextUtils.equals(oi.id, oldId)) {
                unfilteredItems.set(i, object);
                break;
            }
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new ItemFilter(this);
        return filter;
    }

    // Removes from the shown list only, leaving the unfiltered items untouched
    void superRemove(T object) {
        super.remove(object);
    }

    // Adds to the shown list only, leaving the unfiltered items untouched
    void superAdd(T object) {
        super.add(object);
    }
}
