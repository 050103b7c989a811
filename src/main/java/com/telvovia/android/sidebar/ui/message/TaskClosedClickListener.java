/*
 * Shows an alert explaining that the task is already closed, and sends nothing. fillTask attaches
 * it for an assignee whose task has been closed.
 */
package com.telvovia.android.sidebar.ui.message;

import android.view.View;

import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.R;

/**
 * Explains that the task is closed
 */
class TaskClosedClickListener implements View.OnClickListener
{
	final MessageListItem listItem;
	
	TaskClosedClickListener(MessageListItem listItem)
	{
		this.listItem = listItem;
	}
	
	@Override
	public void onClick(View v)
	{
        Application.getInstance().alert(R.string.message_list_item_try_closed_title, R.string.message_list_item_try_closed_text, listItem.activity);
	}
}
