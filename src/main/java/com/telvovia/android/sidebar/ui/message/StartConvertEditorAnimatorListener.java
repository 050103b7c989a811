/*
 * Waits for the convert layout's fade-out, started by ConvertButtonClickListener, to finish and
 * then opens the convert editor through that listener's list item.
 */
package com.telvovia.android.sidebar.ui.message;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class StartConvertEditorAnimatorListener extends AnimatorListenerAdapter
{
	final ConvertButtonClickListener convertButton;
	
	StartConvertEditorAnimatorListener(ConvertButtonClickListener convertButton)
	{
		this.convertButton = convertButton;
	}
	
	@Override
	public void onAnimationEnd(Animator animation)
	{
		// Open editor
		this.convertButton.listItem.startConvertEditor();
	}
}
