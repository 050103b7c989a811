/*
 * Smoothly scrolls the row's list to the adapter position of the row's message. If the adapter no
 * longer holds it, getPosition returns -1.
 */
package com.telvovia.android.sidebar.ui.message;

/**
 * Scrolls list view to the message
 */
class ScrollToMessageRunnable implements Runnable
{
	final MessageListItem listItem;
	
	ScrollToMessageRunnable(MessageListItem listItem)
	{
		this.listItem = listItem;
	}
	
	@Override
	public void run()
	{
		listItem.listView.smoothScrollToPosition(listItem.adapter.getPosition(listItem.message)); 
	}
}
