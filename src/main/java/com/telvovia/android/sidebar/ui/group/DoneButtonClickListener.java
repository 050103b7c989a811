/*
 * Forwards a tap on the done button to the new-group activity's done method, with no checks of its
 * own.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;

class DoneButtonClickListener implements View.OnClickListener
{
	final NewGroupActivity activity;

	DoneButtonClickListener(NewGroupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.done();
	}
}
