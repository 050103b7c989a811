package com.telvovia.android.sidebar.util;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/*
 * NameEditorActionListener saves the typed name when the keyboard's action key is pressed
 */
class NameEditorActionListener implements TextView.OnEditorActionListener {

	final ProfileFragment fragment;

	NameEditorActionListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// actionId 100 is handled like done; any other action is ignored.
		if (actionId == 100 || actionId == EditorInfo.IME_ACTION_DONE) {
			// A focused field is only unfocused here: NameFocusChangeListener then saves, so the
			// name is not sent twice (changeName itself clears the focus).
			if (textView.isFocused()) {
				textView.clearFocus();
			} else {
				fragment.changeName();
			}
		}
		// True consumes every action, so the keyboard's default handling never runs here.
		return true;
	}
}
