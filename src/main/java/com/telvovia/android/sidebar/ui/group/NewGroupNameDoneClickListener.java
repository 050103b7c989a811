/*
 * Forwards a tap on the name screen's done control to addUsers, the same step the keyboard action
 * triggers.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;

class NewGroupNameDoneClickListener implements View.OnClickListener
{
	final NewGroupNameActivity activity;

	NewGroupNameDoneClickListener(NewGroupNameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.addUsers();
	}
}
