/*
 * Forwards a click to the activity's toggleCaptionEdit, the same call the caption button listener
 * makes.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

class ToggleCaptionClickListener implements View.OnClickListener
{
	final NewImageMessageActivity activity;
	
	ToggleCaptionClickListener(NewImageMessageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.toggleCaptionEdit();
	}
}
