/*
 * Completes group creation once the invites are created. It ignores the returned list and hands
 * the group kept from GroupCreatedCallback back to that callback's activity.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.ListSuccessListener;
import com.telvovia.android.sidebar.model.Group;

import java.util.List;

class GroupReturnCallback implements ListSuccessListener
{
	final GroupCreatedCallback parent;
	private final Group group;

	GroupReturnCallback(GroupCreatedCallback parent, Group group)
	{
		this.parent = parent;
		this.group = group;
	}

	@Override
	public void onSuccess(List list)
	{
		parent.activity.returnGroup(group);
	}
}
