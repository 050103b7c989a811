/*
 * Opens a one-on-one message screen with the tapped member, passing the member's user id as
 * correspondent and their display name as title.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.Intent;
import android.view.View;

import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.GroupInvite;

class OpenChatClickListener implements View.OnClickListener {
	final private MemberListAdapter memberListAdapter;
	private final GroupInvite groupUser;

	OpenChatClickListener(MemberListAdapter memberListAdapter, GroupInvite groupUser) {
		this.memberListAdapter = memberListAdapter;
		this.groupUser = groupUser;
	}

	@Override
	public void onClick(View v) {
		// open a chat with this user
		Intent intent = new Intent(memberListAdapter.activity, MessageListActivity.class);
		// No group id is passed; the new screen gets only the correspondent's id, the one-on-one
		// type, the title and an empty name.
		intent.putExtra("correspondentId", groupUser.user.id);
		intent.putExtra("type", Group.TYPE_ONE_ON_ONE);
		intent.putExtra("title", groupUser.user.displayName());
		intent.putExtra("name", "");
		memberListAdapter.activity.startActivity(intent);
	}
}
