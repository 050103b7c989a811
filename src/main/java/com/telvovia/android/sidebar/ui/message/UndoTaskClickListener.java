/*
 * Undo handler on a task the current user created. If that user is also among the assignees, the
 * undo-done receipt goes out at once. Otherwise a yes/nevermind dialog asks first, and its
 * appearance is tracked.
 */
package com.telvovia.android.sidebar.ui.message;

import android.app.AlertDialog;
import android.view.View;

import com.telvovia.android.sidebar.R;
import com.telvovia.android.sidebar.api.TrackingHandler;
import com.telvovia.android.sidebar.model.Receipt;

/**
 * Shows confirm dialog and starts undoing actions
 */
class UndoTaskClickListener implements View.OnClickListener
{
	final MessageListItem listItem;
	/**
	 * Current user id, captured when fillTask built this listener and used to test assignee
	 * membership.
	 */
	private final String userId;
	private final String seenFrom;
	
	UndoTaskClickListener(MessageListItem listItem, String userId, String seenFrom)
	{
		this.listItem = listItem;
		this.userId = userId;
		this.seenFrom = seenFrom;
	}
	
	@Override
	public void onClick(View v)
	{
        // We are among the assignees
        if (this.listItem.message.assignees != null && this.listItem.message.assignees.contains(this.userId))
        {
        	// Mark open
        	listItem.sendReceipt(listItem.message, Receipt.ACTION_TASK_UNDO_DONE, seenFrom);
        }
        else
        {
        	AlertDialog.Builder alert = new AlertDialog.Builder(listItem.activity);
        	alert.setTitle(R.string.message_list_item_undone_confirm_title);
        	alert.setMessage(R.string.message_list_item_undone_confirm_text);
        	// Only "yes" acts. The null listener on "nevermind" just lets the dialog dismiss.
        	alert.setPositiveButton(R.string.global_yes, new UndoConfirmClickListener(this, seenFrom));
        	alert.setNegativeButton(R.string.global_nevermind, null);
        	alert.show();
        	
        	// The event is logged when the dialog is shown, whether or not the user then confirms.
        	TrackingHandler.getInstance().trackEvent("ViewTaskConfirmUndo", com.google.common.collect.ImmutableMap.of("message", listItem.message.id));
        }
	}
}
