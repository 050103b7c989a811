/*
 * Toggles caption editing on the image message screen when its button is tapped;
 * ToggleCaptionClickListener makes the same call.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

class ToggleCaptionButtonClickListener implements View.OnClickListener
{
	final NewImageMessageActivity activity;
	
	ToggleCaptionButtonClickListener(NewImageMessageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.toggleCaptionEdit();
	}
}
