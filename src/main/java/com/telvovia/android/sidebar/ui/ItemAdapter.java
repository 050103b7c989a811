/*
 * ArrayAdapter base for sidebar objects that also tracks which on-screen row shows each object, so
 * single items can be redrawn in place. idToView maps an object id to a ViewRecord: add and insert
 * create records, rememberView binds a row to one, viewDetached clears it, and updateView refills
 * a bound row through fillView. Objects whose operationStatus is OTHER get no record from add or
 * insert, and updateView skips them. remove and sort ask the parent ExpandableSectionAdapter, when
 * set, to refresh.
 */
package com.telvovia.android.sidebar.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.SidebarObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ItemAdapter<T extends SidebarObject> extends ArrayAdapter<T> implements ViewDetachListener {
    /**
     * Same list the ArrayAdapter was built with, so direct edits here change the rows shown
     * without notifying the adapter.
     */
    protected List<T> items;
    /**
     * Maps an object id to its ViewRecord.
     */
    private Map idToView = new HashMap();
    protected ExpandableSectionAdapter parent = null;

    protected abstract void fillView(RelativeLayoutWithNotify layout, T object);

    public List<T> getListedItems() {
        return items;
    }

    public List<T> getAllItems() {
        return items;
    }

    /**
     * Returns the listed objects whose record still holds a row, matched by id; the order follows
     * the HashMap, not the list.
     */
    public List getVisibleItems() {
        List result = new ArrayList();
        for (Object vro : idToView.values()) {
            ViewRecord vr = (ViewRecord)vro;
            if (vr.view != null) {
                for (Object o : items) {
                    SidebarObject oi = (SidebarObject)o;
                    if (TextUtils.equals(oi.id, vr.id)) {
                        result.add(oi);
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void setParent(ExpandableSectionAdapter parent) {
        this.parent = parent;
    }

    protected void rememberView(RelativeLayoutWithNotify view, T object) {
        // A recycled row may still be recorded under the object it showed before; clearing that
        // record keeps updateView from drawing into a row that now shows something else.
        for (Object vro : idToView.values()) {
            ViewRecord vr = (ViewRecord)vro;
            if (vr.view == view)
                vr.view = null;
        }
        // Only items that got a record in add or insert are tracked; for OTHER items the view is
        // not remembered.
        ViewRecord vr = (ViewRecord)idToView.get(object.id);
        if (vr != null) {
            vr.view = view;
            view.setDetachNotify(this, object.id);
        }
    }

    public ItemAdapter(Context context, int textViewResourceId, List<T> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    public void add(T object) {
        super.add(object);
        record(object);
    }

    public void insert(T object, int index) {
        super.insert(object, index);
        record(object);
    }

    private void record(T object) {
        // Objects with status OTHER stay untracked, so rememberView and updateView ignore them.
        if (object.operationStatus != MessageStatus.OTHER) {
            ViewRecord vr = new ViewRecord(this);
            vr.id = object.id;
            idToView.put(object.id, vr);
        }
    }

    public void remove(T object) {
        super.remove(object);
        // The parent refresh is needed because the expandable list reads child counts from this
        // adapter.
        idToView.remove(object.id);
        if (parent != null)
            parent.notifyDataSetChanged();
    }

    /**
     * Redraws the bound row first, then swaps the new instance into the slot of the first element
     * equal to it; if none is equal the list is unchanged.
     */
    public void update(T object) {
        updateView(object);
        for (int i = 0; i < items.size(); i++) {
            Object oi = items.get(i);
            if (object.equals(oi)) {
                items.set(i, object);
                break;
            }
        }
    }

    public void idChange(T object, String oldId) {
        // Drops any element equal to the new object before searching by the old id; if the old id
        // is absent the object is appended and its view record is left alone.
        items.remove(object);
        boolean foundit = false;
        for (int i = 0; i < items.size(); i++) {
            SidebarObject oi = items.get(i);
            if (oldId.equals(oi.id)) {
                assert(!foundit);
                items.set(i, object);
                foundit = true;
            }
        }
        if (!foundit) {
            items.add(object);
            return;
        }
        // The record moves to the new id; a new one is made if none existed.
        ViewRecord vr = (ViewRecord)idToView.remove(oldId);
        if (vr == null) {
            vr = new ViewRecord(this);
        }
        vr.id = object.id;
        idToView.put(object.id, vr);
    }

    public void updateView(T object) {
        if (object.operationStatus == MessageStatus.OTHER)
            return;
        ViewRecord vr = (ViewRecord)idToView.get(object.id);
        if (vr != null && vr.view != null) {
            fillView(vr.view, object);
        }
    }

    @Override
    public void viewDetached(String id) {
        ViewRecord vr = (ViewRecord)idToView.get(id);
        if (vr != null)
            vr.view = null;
    }

    public void sort() {
        if (parent != null)
            parent.notifyDataSetChanged();
    }

    public void filter(CharSequence cs) {
        getFilter().filter(cs);
    }
}
