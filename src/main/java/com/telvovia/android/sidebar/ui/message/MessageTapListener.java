/*
 * Maps the row's gestures: a short tap opens the image popup when an image view is bound, a medium
 * tap does nothing, and a long tap shows the convert-to-task layout.
 */
package com.telvovia.android.sidebar.ui.message;

import com.telvovia.android.sidebar.util.TapListener;

class MessageTapListener implements TapListener
{
	final MessageListItem listItem;
	
	MessageTapListener(MessageListItem listItem)
	{
		this.listItem = listItem;
	}
	
	@Override
	public void onShortTap()
	{
        // Show the image popup
        if (listItem.imageView != null)
        {
        	listItem.imageView.showPopWindow();
        }
	}

	@Override
	public void onMediumTap()
	{
	}
	
	@Override
	public void onLongTap()
	{
    	// Show text and buttons
    	listItem.showConvert();
	}
}
