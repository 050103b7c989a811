/*
 * Positive-button handler of the remove-from-organization dialog. It sends a delete for an
 * invitation naming the organization and the member's user id, then removes the member from this
 * group through the activity.
 */
package com.telvovia.android.sidebar.ui.group;

import android.content.DialogInterface;

import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.model.GroupInvite;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.Organization;

class DeleteFromCompanyClickListener implements DialogInterface.OnClickListener {
	final private MemberListAdapter memberListAdapter;
	private final GroupInvite groupUser;

	DeleteFromCompanyClickListener(MemberListAdapter memberListAdapter, GroupInvite groupUser) {
		this.memberListAdapter = memberListAdapter;
		this.groupUser = groupUser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Organization organization = AppConfig.getInstance().getOrganization();
		// Without a current organization nothing is sent and the member stays in the list.
		if (organization != null) {
			Invitation invitation = new Invitation();
			invitation.organization = organization.id;
			invitation.user.id = groupUser.user.id;
			Application.getInstance().uiDeleteNow(invitation, memberListAdapter.activity, new DeleteFromCompanyCallback(this));
			// This runs right after the request is issued, not from its success callback.
			memberListAdapter.activity.removeUser(groupUser);
		}
	}
}
