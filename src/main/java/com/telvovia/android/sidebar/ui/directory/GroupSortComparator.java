/*
 * Orders groups by the sortName computed for the current user (the adapter's ourId), using
 * case-sensitive String.compareTo; a null sort name throws.
 */
package com.telvovia.android.sidebar.ui.directory;

import com.telvovia.android.sidebar.model.Group;

import java.util.Comparator;

class GroupSortComparator implements Comparator<Group> {
    final GroupListAdapter adapter;

    GroupSortComparator(GroupListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Group entry1, Group entry2) {
        String name1 = entry1.sortName(adapter.ourId);
        String name2 = entry2.sortName(adapter.ourId);
        return name1.compareTo(name2);
    }
}
