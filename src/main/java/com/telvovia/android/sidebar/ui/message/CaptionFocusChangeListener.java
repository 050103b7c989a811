/*
 * Swaps the caption field's hint and the soft keyboard as focus moves in or out of the image
 * message screen's caption. The listener always acts on the activity's captionEditText, whatever
 * view it was attached to.
 */
package com.telvovia.android.sidebar.ui.message;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telvovia.android.sidebar.R;

class CaptionFocusChangeListener implements View.OnFocusChangeListener
{
	final NewImageMessageActivity activity;
	
	CaptionFocusChangeListener(NewImageMessageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (hasFocus)
		{
			// The hint is cleared while typing and reloaded from resources when focus leaves, so
			// an empty field shows it again.
			activity.captionEditText.setHint("");
			imm.showSoftInput(activity.captionEditText, 0);
		}
		else
		{
			activity.captionEditText.setHint(R.string.message_new_image_message_caption_hint);
			imm.hideSoftInputFromWindow(activity.captionEditText.getWindowToken(), 0);
		}
	}
}
