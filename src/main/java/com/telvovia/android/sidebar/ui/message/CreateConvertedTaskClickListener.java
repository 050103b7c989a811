package com.telvovia.android.sidebar.ui.message;

import android.view.View;

/**
 * Fills in all the values and sends the task
 */
class CreateConvertedTaskClickListener implements View.OnClickListener
{
	final MessageListItem listItem;
	
	/**
	 * Sends a copy of the message as a task for the current user.
	 */
	CreateConvertedTaskClickListener(MessageListItem listItem)
	{
		this.listItem = listItem;
	}
	
	@Override
	public void onClick(View v)
	{
		// Fill values, send
		listItem.createConvertedTask();
	}
}
