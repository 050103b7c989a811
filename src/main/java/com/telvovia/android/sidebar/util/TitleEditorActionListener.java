package com.telvovia.android.sidebar.util;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/*
 * TitleEditorActionListener saves the typed title when the keyboard's action key is pressed
 */
class TitleEditorActionListener implements TextView.OnEditorActionListener {

	final ProfileFragment fragment;

	TitleEditorActionListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// actionId 100 is handled like done; any other action is ignored.
		if (actionId == 100 || actionId == EditorInfo.IME_ACTION_DONE) {
			// A focused field is only unfocused here: TitleFocusChangeListener then saves, so the
			// title is not sent twice (changeTitle itself clears the focus).
			if (textView.isFocused()) {
				textView.clearFocus();
			} else {
				fragment.changeTitle();
			}
		}
		// True consumes every action, so the keyboard's default handling never runs here.
		return true;
	}
}
