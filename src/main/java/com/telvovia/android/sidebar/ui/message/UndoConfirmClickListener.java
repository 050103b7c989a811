/*
 * Positive button of the undo confirmation dialog. It sends an undo-done receipt for the list
 * item's message with seenFrom as the tracking source, and ignores which button id is passed.
 */
package com.telvovia.android.sidebar.ui.message;

import android.content.DialogInterface;

import com.telvovia.android.sidebar.model.Receipt;

class UndoConfirmClickListener implements DialogInterface.OnClickListener
{
	final UndoTaskClickListener undoTask;
	private final String seenFrom;
	
	UndoConfirmClickListener(UndoTaskClickListener undoTask, String seenFrom)
	{
		this.undoTask = undoTask;
		this.seenFrom = seenFrom;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Mark open
		undoTask.listItem.sendReceipt(undoTask.listItem.message, Receipt.ACTION_TASK_UNDO_DONE, seenFrom);
	}
}
