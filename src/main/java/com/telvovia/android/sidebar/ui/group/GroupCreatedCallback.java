/*
 * Runs after a group is created. It turns each chosen recipient into a group invite, then returns
 * the group to the activity: at once if there are no recipients, or else after the invites are
 * created.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.ModelSuccessListener;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.GroupInvite;
import com.telvovia.android.sidebar.model.Invitation;

import java.util.ArrayList;
import java.util.List;

class GroupCreatedCallback implements ModelSuccessListener<Group>
{
	final NewGroupActivity activity;

	GroupCreatedCallback(NewGroupActivity activity)
	{
		this.activity = activity;
	}

	public void onSuccess(Group group)
	{
		ArrayList<GroupInvite> invites = new ArrayList<GroupInvite>();

		List<Invitation> recipients = activity.recipientsView.getObjects();
		for (Invitation recipient : recipients)
		{
			// Recipients with a user id are invited by that id. The others, such as contacts typed
			// into the new-contact form, are invited by display name, phone and country code.
			if (recipient.user.id != null)
			{
				invites.add(new GroupInvite(group.id, recipient.user.id));
			}
			else
			{
				invites.add(new GroupInvite(group.id, recipient.user.displayName(), recipient.phone, recipient.countryCode));
			}
		}

		if (invites.isEmpty())
		{
			activity.returnGroup(group);
		}
		else
		{
			Application.getInstance().uiCreateNow(invites, activity, new GroupReturnCallback(this, group));
		}
	}
}
