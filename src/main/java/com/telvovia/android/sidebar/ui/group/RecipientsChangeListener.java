/*
 * Keeps the new-group screen in step with the recipients field. A deleted object refreshes the
 * contact list and the done button, a layout change pads the list's top by the field's measured
 * height, and an input deletion resets the adapter.
 */
package com.telvovia.android.sidebar.ui.group;

class RecipientsChangeListener implements TokenInputListener
{
	final NewGroupActivity activity;

	RecipientsChangeListener(NewGroupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onObjectDeleted(Object obj)
	{
		activity.adapter.notifyDataSetChanged();
		activity.enableDone();
	}

	@Override
	public void onLayoutChanged()
	{
		int height = activity.recipientsView.getMeasuredHeight();
		activity.expandableListView.setPadding(0, height, 0, 0);
	}

	@Override
	public void onInputDelete()
	{
		activity.resetAdapter();
	}
}
