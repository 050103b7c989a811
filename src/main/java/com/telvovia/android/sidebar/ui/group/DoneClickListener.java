/*
 * Forwards any tap to the new-group activity's done method unchanged.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.View;

class DoneClickListener implements View.OnClickListener
{
	final NewGroupActivity activity;

	DoneClickListener(NewGroupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.done();
	}
}
