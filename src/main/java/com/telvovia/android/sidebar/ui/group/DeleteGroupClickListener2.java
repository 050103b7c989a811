package com.telvovia.android.sidebar.ui.group;

import android.view.View;

/**
 * Delete button on the "delete group" marker row; it passes the click to the activity.
 */
class DeleteGroupClickListener2 implements View.OnClickListener {
	private final MemberListAdapter memberListAdapter;

	DeleteGroupClickListener2(MemberListAdapter memberListAdapter) {
		this.memberListAdapter = memberListAdapter;
	}

	@Override
	public void onClick(View v) {
		memberListAdapter.activity.deleteGroup();
	}
}
