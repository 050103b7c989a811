/*
 * Lets a keyboard editor action on the name screen trigger addUsers, the same step its done
 * control runs.
 */
package com.telvovia.android.sidebar.ui.group;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorDoneActionListener implements TextView.OnEditorActionListener
{
	final NewGroupNameActivity activity;

	EditorDoneActionListener(NewGroupNameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent)
	{
		// Only action id 100 is consumed. Any other id returns false, so the platform's default
		// handling for it still runs.
		boolean handled = false;

		// Custom editor action id
		if (actionId == 100)
		{
			activity.addUsers();

			handled = true;
		}

		return handled;
	}
}
