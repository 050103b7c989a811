package com.telvovia.android.sidebar.ui.group;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Swaps the camera button for the send button while there is text to send, and back once the
 * text is empty. The send hint shows when typing starts, until the tip has been shown enough.
 */
class SendTextWatcher implements TextWatcher {
	final MessageListActivity activity;

	SendTextWatcher(MessageListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only the final text decides the buttons, so the earlier callbacks stay empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (editable.length() == 0) {
			activity.sendCameraButton.setVisibility(View.VISIBLE);
			activity.sendTextButton.setVisibility(View.GONE);
			activity.sendHintView.setVisibility(View.GONE);
		} else if (activity.sendTextButton.getVisibility() != View.VISIBLE) {
			// Only on the change from empty, so a hint tapped away stays hidden while typing.
			activity.sendCameraButton.setVisibility(View.GONE);
			activity.sendTextButton.setVisibility(View.VISIBLE);
			// Once sendTipWasShown is true, typing no longer brings the hint up; emptying the text
			// still hides it.
			if (!activity.sendTipWasShown) {
				activity.sendHintView.setVisibility(View.VISIBLE);
			}
		}
	}
}
