/*
 * Starts ImagePicker's pick-photo intent, passing the new image message activity as both
 * arguments.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

import com.telvovia.android.sidebar.util.ImagePicker;

class PickPhotoClickListener implements View.OnClickListener
{
	final NewImageMessageActivity activity;
	
	PickPhotoClickListener(NewImageMessageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
    	ImagePicker.startPickPhotoIntent(activity, activity);
	}
}
