/*
 * Success listener handed to the update request built by MemberListAdapter.changeAdmin; it keeps
 * that adapter and does nothing when the update succeeds.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.model.SidebarObject;

class ChangeAdminCallback implements ModelSuccessListener {
	final private MemberListAdapter memberListAdapter;

	ChangeAdminCallback(MemberListAdapter memberListAdapter) {
		this.memberListAdapter = memberListAdapter;
	}

	@Override
	public void onSuccess(SidebarObject sidebarObject) {
	}
}
