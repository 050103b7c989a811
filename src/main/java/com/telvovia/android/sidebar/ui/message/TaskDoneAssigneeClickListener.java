/*
 * Marks the task done for the current assignee. It sends a task-done receipt through the list
 * item, which updates the message locally and tracks the event with trackFrom.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

import com.telvovia.android.sidebar.model.Receipt;

/**
 * Marks the task done by the assignee
 */
class TaskDoneAssigneeClickListener implements View.OnClickListener
{
	final MessageListItem listItem;
	private final String trackFrom;
	
	TaskDoneAssigneeClickListener(MessageListItem listItem, String trackFrom)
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
