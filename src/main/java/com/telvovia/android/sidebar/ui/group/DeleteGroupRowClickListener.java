/*
 * Click handler for the button inflated into the adapter's delete-group row; it forwards straight
 * to the activity's deleteGroup.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;

class DeleteGroupRowClickListener implements View.OnClickListener {
	private final MemberListAdapter memberListAdapter;

	DeleteGroupRowClickListener(MemberListAdapter memberListAdapter) {
		this.memberListAdapter = memberListAdapter;
	}

	@Override
	public void onClick(View v) {
		memberListAdapter.activity.deleteGroup();
	}
}
