/*
 * Orders group members with the current user first and everyone else by sort name.
 */
package com.telvovia.android.sidebar.ui.group;

import java.util.Comparator;

import com.telvovia.android.sidebar.model.GroupInvite;

class MemberComparator implements Comparator<GroupInvite> {
	private final MemberListAdapter memberListAdapter;
	private final String ourId;

	MemberComparator(MemberListAdapter memberListAdapter, String userId) {
		this.memberListAdapter = memberListAdapter;
		ourId = userId;
	}

	@Override
	public int compare(GroupInvite lhs, GroupInvite rhs) {
		// A member with no user or no user id is handled like our own entry and sorts to the
		// front.
		if (lhs.user != null && lhs.user.id != null && !lhs.user.id.equals(ourId)) {
			if (rhs.user != null && rhs.user.id != null && !rhs.user.id.equals(ourId)) {
				return lhs.user.sortName().compareTo(rhs.user.sortName());
			} else {
				// rhs is us
				return 1;
			}
		} else {
			// lhs is us
			return -1;
		}
	}
}
