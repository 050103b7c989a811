/*
 * Used on the creator's open task. A tap sends a task-done receipt through the list item's
 * sendReceipt, with the same effect as the assignee variant.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

import com.telvovia.android.sidebar.model.Receipt;

/**
 * Handles task done click
 */
class TaskDoneClickListener implements View.OnClickListener
{
	final MessageListItem listItem;
	private final String trackFrom;
	
	TaskDoneClickListener(MessageListItem listItem, String trackFrom)
	{
		this.listItem = listItem;
		this.trackFrom = trackFrom;
	}
	
	@Override
	public void onClick(View v)
	{
		listItem.sendReceipt(listItem.message, Receipt.ACTION_TASK_DONE, trackFrom);
	}
}
