/*
 * Toggles one contact's selection when its row or its checkbox is tapped. The new state is the
 * inverse of what the activity reports, and it is pushed to both the checkbox and the activity.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;
import android.widget.CheckBox;

import com.telvovia.android.sidebar.model.Invitation;

class ContactCheckClickListener implements View.OnClickListener
{
	final ContactListAdapter adapter;
	private final Invitation membership;
	private final CheckBox checkBox;

	ContactCheckClickListener(ContactListAdapter adapter, Invitation membership, CheckBox checkBox)
	{
		this.adapter = adapter;
		this.membership = membership;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View view)
	{
		boolean isChecked = (!adapter.activity.isMembershipSelected(membership));

		// Setting the checkbox explicitly overrides the toggle it applies to itself, so it always
		// matches the activity's record.
		checkBox.setChecked(isChecked);
		adapter.activity.changeMembershipSelectedStatus(isChecked, membership);
	}
}
