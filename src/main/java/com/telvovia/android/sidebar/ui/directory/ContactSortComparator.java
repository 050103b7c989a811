/*
 * Orders invitations for ContactListAdapter by their user's sort name.
 */
package com.telvovia.android.sidebar.ui.directory;

import com.telvovia.android.sidebar.model.Invitation;

import java.util.Comparator;

class ContactSortComparator implements Comparator<Invitation> {
    final ContactListAdapter adapter;

    ContactSortComparator(ContactListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Invitation entry1, Invitation entry2) {
        // Both entries need a user with a non-null sort name, or this throws NullPointerException.
        String name1 = entry1.user.sortName();
        String name2 = entry2.user.sortName();
        // String.compareTo is case-sensitive, so "Zed" sorts before "adam".
        return name1.compareTo(name2);
    }
}
