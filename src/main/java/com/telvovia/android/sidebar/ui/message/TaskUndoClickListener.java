/*
 * Lets an assignee who already marked the task done reopen it immediately, by sending an undo-done
 * receipt through the list item with no confirmation.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

import com.telvovia.android.sidebar.model.Receipt;

/**
 * Undo assignee done
 */
class TaskUndoClickListener implements View.OnClickListener
{
	final MessageListItem listItem;
	private final String trackFrom;

	TaskUndoClickListener(MessageListItem listItem, String trackFrom)
	{
		this.listItem = listItem;
		this.trackFrom = trackFrom;
	}
	
	@Override
	public void onClick(View v)
	{
		listItem.sendReceipt(listItem.message, Receipt.ACTION_TASK_UNDO_DONE, trackFrom);
	}
}
