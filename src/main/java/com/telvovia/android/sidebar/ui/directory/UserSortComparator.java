package com.telvovia.android.sidebar.ui.directory;

import android.text.TextUtils;

import com.telvovia.android.sidebar.model.Invitation;

import java.util.Comparator;

/**
 * Orders members by sort name, with entries lacking a user or belonging to the signed-in user
 * placed first.
 */
class UserSortComparator implements Comparator<Invitation> {
    final UserListAdapter adapter;

    UserSortComparator(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Invitation entry1, Invitation entry2) {
        // Entries without a user or for our own user get no name and sort first
        String name1 = null, name2 = null;
        if (entry1.user != null && !TextUtils.equals(entry1.user.id, adapter.ourId)) {
            name1 = entry1.user.sortName();
        }
        if (entry2.user != null && !TextUtils.equals(entry2.user.id, adapter.ourId)) {
            name2 = entry2.user.sortName();
        }
        // Two entries without names are equal.
        if (name1 == null) {
            return name2 == null ? 0 : -1;
        }
        if (name2 == null) {
            return 1;
        }
        return name1.compareTo(name2);
    }
}
