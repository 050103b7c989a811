/*
 * Handles the convert-to-task button. When the row's convert layout is on screen and the SDK is 11
 * or higher, it fades that layout out over 300 ms and opens the editor only once the fade ends. In
 * every other case it opens the editor at once.
 */
package com.telvovia.android.sidebar.ui.message;

import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

/**
 * Opens editor on click
 */
class ConvertButtonClickListener implements View.OnClickListener
{
	final MessageListItem listItem;
	
	ConvertButtonClickListener(MessageListItem listItem)
	{
		this.listItem = listItem;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
        if (this.listItem.convertView != null && this.listItem.convertView.isShown())
        {
	        // Below API 11 there is no fade, so the editor opens directly.
	        if (Build.VERSION.SDK_INT >= 11)
	        {
	            // The listener calls startConvertEditor from onAnimationEnd, and that method also
	            // sets the layout GONE.
	            AnimatorListener listener = new StartConvertEditorAnimatorListener(this);
	            this.listItem.convertView.animate().alpha(0f).setDuration(300).setListener(listener);
	        }
	        else
	        {
	        	// Start editor
	        	this.listItem.startConvertEditor();
	        }
        }
        else
        {
        	// Start editor
        	this.listItem.startConvertEditor();
        }
	}
}
