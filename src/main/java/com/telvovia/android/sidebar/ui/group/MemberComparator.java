package com.telvovia.android.sidebar.ui.group;

import java.util.Comparator;

import com.telvovia.android.sidebar.model.GroupInvite;

/**
 * Puts the current user first, and also any member with no user or id. All others are ordered by
 * sort name.
 */
class MemberComparator implements Comparator<GroupInvite> {
	private final MemberListAdapter memberListAdapter;
	private final String mId;

	MemberComparator(MemberListAdapter memberListAdapter, String userId) {
		this.memberListAdapter = memberListAdapter;
		mId = userId;
	}

	@Override
	public int compare(GroupInvite member, GroupInvite member1) {
		// A member with a null user or id is treated as the current user and sorts first.
		if (member.user != null && member.user.id != null && !member.user.id.equals(mId)) {
			if (member1.user != null && member1.user.id != null && !member1.user.id.equals(mId)) {
				return member.user.sortName().compareTo(member1.user.sortName());
			} else {
				// member1 is us
				return 1;
			}
		} else {
			// member is us
			return -1;
		}
	}
}
