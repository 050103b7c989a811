/*
 * Positive-button handler of the leave or remove confirmation from MemberListAdapter.deleteMember;
 * confirming hands the member to the activity's removeUser, which does the actual removal.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.DialogInterface;

import com.telvovia.android.sidebar.model.GroupInvite;

class RemoveUserClickListener implements DialogInterface.OnClickListener {
	final private MemberListAdapter memberListAdapter;
	private final GroupInvite groupUser;

	RemoveUserClickListener(MemberListAdapter memberListAdapter, GroupInvite groupUser) {
		this.memberListAdapter = memberListAdapter;
		this.groupUser = groupUser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		memberListAdapter.activity.removeUser(groupUser);
	}
}
