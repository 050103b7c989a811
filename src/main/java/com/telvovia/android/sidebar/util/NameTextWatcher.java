/*
 * Keeps a profile button usable only while its field holds text: after every change the fragment's
 * enableWhenFilled gets whether the text is non-empty, with the button and its help view.
 */
package com.telvovia.android.sidebar.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

/*
 * NameTextWatcher enables the button, and hides its help view, only while a name is typed
 */
class NameTextWatcher implements TextWatcher {

	final ProfileFragment fragment;
	private final Button button;
	private final View helpView;

	NameTextWatcher(ProfileFragment fragment, Button button, View helpView) {
		this.fragment = fragment;
		this.button = button;
		this.helpView = helpView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Length alone decides, so spaces only pass true and an emptied field passes false.
		fragment.enableWhenFilled(s.length() > 0, button, helpView);
	}
}
