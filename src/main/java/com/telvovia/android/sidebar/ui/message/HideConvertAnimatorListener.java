/*
 * Finishes the fade-out started by MessageListItem.closeConvert by taking the convert layout out
 * of the layout when the alpha animation ends.
 */
package com.telvovia.android.sidebar.ui.message;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides convert layout
 */
class HideConvertAnimatorListener extends AnimatorListenerAdapter
{
	final MessageListItem listItem;

	HideConvertAnimatorListener(MessageListItem listItem)
	{
		this.listItem = listItem;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		// At alpha 0 the layout still takes space and receives touches, and GONE removes both.
		listItem.convertView.setVisibility(View.GONE);
	}
}
